package za.torridor.theamazinglovecalculator;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
