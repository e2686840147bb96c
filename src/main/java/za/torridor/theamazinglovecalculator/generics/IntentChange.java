package za.torridor.theamazinglovecalculator.generics;

/**
 * This class holds info relating to whether a request to change an intent action still needs to be made.
 */
public class IntentChange {
    /**
     * Mutable flag that callers clear through setRequestStillNeeded; nothing in this class resets
     * it.
     */
    private boolean requestStillNeeded;

    public IntentChange(boolean requestStillNeeded){
        this.requestStillNeeded = requestStillNeeded;
    }

    public boolean isRequestStillNeeded() {
        return requestStillNeeded;
    }

    public void setRequestStillNeeded(boolean requestStillNeeded) {
        this.requestStillNeeded = requestStillNeeded;
    }
}
