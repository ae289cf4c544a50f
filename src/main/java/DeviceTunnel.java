/*
 * Command-line entry point: it takes an endpoint, a user name, a key and a local account name,
 * authenticates through Connector, and hands the token to Tunnel.deviceTunnel, which runs the
 * interactive device session. On the iOS path, the finally block restores the usbmuxd socket that
 * the tunnel moves aside. With any other argument count it prints usage and throws.
 */
import com.valdetro.pcloudy.Connector;

public class DeviceTunnel {
	
	/**
	 * Filled from the os.name system property on the first getOsName call and reused afterwards.
	 */
	private static String OS = null;

	public static void main(String args[]) throws Exception {
		String deviceOs = "IOS";
		
		if (args.length == 4) {
			String endpoint = args[0];
			String userName = args[1];
			String password = args[2];
			String userDirName=args[3];
			// Tunnel normalizes the same endpoint into an ".../api/" form, while Connector
			// receives it as given.
			Connector con = new Connector(endpoint);
			Tunnel tunnel = new Tunnel(endpoint);
			String authToken = con.authenticateUser(userName, password);
			System.out.println("pCloudy UserAPI Authenticated");

			if (deviceOs.equals("IOS")) {
				try {
					tunnel.deviceTunnel(userName, authToken, deviceOs,userDirName);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// puts the usbmuxd socket back, also when the tunnel failed after moving it aside
					Runtime.getRuntime().exec("mv /var/run/usbmuxd.pcloudy /var/run/usbmuxd");
				}
			} else {
				tunnel.deviceTunnel(userName, authToken, deviceOs,userDirName);
			}

		} else {
			System.out.println("Help");
			System.out.println("..........................");
			System.out.println("arg[0]= please provide apiEndpoint.");
			System.out.println("arg[1]= please provide userName.");
			System.out.println("arg[2]= please provide apiKey.");
			System.out.println("arg[3]= please provide your machine user name.");

			throw new Exception("please provide as mentions above.");
		}
	}
	
	public static String getOsName() {
		if (OS == null) {
			OS = System.getProperty("os.name");
		}
		return OS;
	}

	public static boolean isMac() {
		return getOsName().startsWith("Mac");
	}


}
