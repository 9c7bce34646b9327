package buddystub;

import java.util.Calendar;

/** 小V天气: city search (84) and forecasts (85), from the seed's city rows. */
public class WeatherCmds {
	// seed row: city|id|name|full name|UV|wind|temperature now|humidity, then for today, tomorrow
	// and the day after: low|high|day weather|night weather
	static void register() {
		StubServer.cmds.put(84, c -> {
			c.login();
			String key = c.line();
			for (String[] city : StubServer.seed.get("city"))
				if (!key.equals("") && (city[2].contains(key) || city[3].contains(key))) c.send(city[1], city[2], city[3]);
			c.send("ia&8g)@1Ki");
		});
		StubServer.cmds.put(85, c -> {
			c.login();
			for (int i = 0; i < 5; i++) {
				String id = c.line();
				String[] city = find(id);
				if (city == null) {
					for (int k = 0; k < 21; k++) c.send("");
					continue;
				}
				c.send(city[2], city[4], city[5], city[6], city[7]);
				Calendar day = Calendar.getInstance();
				for (int k = 0; k < 3; k++) {
					int low = Integer.parseInt(city[8 + 4 * k]), high = Integer.parseInt(city[9 + 4 * k]);
					c.send(high + "℃~" + low + "℃", f(high) + "℉~" + f(low) + "℉", city[10 + 4 * k], city[11 + 4 * k], day.get(Calendar.DAY_OF_MONTH));
					day.add(Calendar.DAY_OF_MONTH, 1);
				}
				c.send(String.format("%tF 08:00发布", Calendar.getInstance()));
			}
		});
	}

	static String[] find(String id) {
		for (String[] city : StubServer.seed.get("city"))
			if (city[1].equals(id)) return city;
		return null;
	}

	static int f(int celsius) {
		return celsius * 9 / 5 + 32;
	}
}
