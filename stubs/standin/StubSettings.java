package standin;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * Stand-in support: reads what the device and service stand-ins "sense" (position, places,
 * words heard) from the classpath resource stub_settings.properties.
 */
public class StubSettings {

	/** Reads the settings anew, so each fix or search sees the current file. */
	public static Properties load() {
		Properties p = new Properties();
		try (InputStream in = StubSettings.class.getResourceAsStream("/stub_settings.properties")) {
			if (in != null) {
				p.load(new InputStreamReader(in, "UTF-8"));
			}
		} catch (Exception e) {
			// no settings: the stand-ins sense nothing
		}
		return p;
	}

	/** The places of location.pois, each {name, address, lat, lng}. */
	public static List<String[]> places(Properties p) {
		List<String[]> list = new ArrayList<String[]>();
		for (String s : p.getProperty("location.pois", "").split(";")) {
			String[] f = s.trim().split("\\|");
			if (f.length == 4) {
				list.add(f);
			}
		}
		return list;
	}
}
