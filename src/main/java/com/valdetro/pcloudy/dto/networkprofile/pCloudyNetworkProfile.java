/*
 * Models a network-profile response. Its result holds a token, an integer code and a list of
 * profiles. Each profile has a name and separate upload and download settings, and every speed,
 * delay and loss value is kept as a string.
 */
package com.valdetro.pcloudy.dto.networkprofile;

public class pCloudyNetworkProfile {
	
	public pCloudyNetworkProfileResult result;
	
	public class pCloudyNetworkProfileResult {
		
		public String token;
		public int code;
		public Profile[] profiles;
		
		public class Profile {
			public String name;
			public uploadProfile upload;
			public downloadProfile download;
			
			public class uploadProfile {
				public String speed;
				public String delay;
				public String loss;
			}
			
			public class downloadProfile {
				public String speed;
				public String delay;
				public String loss;
			}
		}
	}
	
}
