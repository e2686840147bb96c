/*
 * Stand-in for the ads SDK's AdRequest. The ads SDK is not served here and no ad service is
 * reached; a request only keeps the targeting that the app gave it.
 */
package com.google.android.gms.ads;

import android.location.Location;

import java.util.Date;

public final class AdRequest {

	public static final int GENDER_MALE = 1;

	public static final int GENDER_FEMALE = 2;

	private final Date birthday;

	private final int gender;

	private final Location location;

	private AdRequest(Builder builder) {
		birthday = builder.birthday;
		gender = builder.gender;
		location = builder.location;
	}

	public static final class Builder {

		private Date birthday;

		private int gender;

		private Location location;

		public Builder setBirthday(Date birthday) {
			this.birthday = birthday;
			return this;
		}

		public Builder setGender(int gender) {
			this.gender = gender;
			return this;
		}

		public Builder setLocation(Location location) {
			this.location = location;
			return this;
		}

		public AdRequest build() {
			return new AdRequest(this);
		}
	}
}
