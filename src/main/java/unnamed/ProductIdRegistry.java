/*
 * Holds two fixed static lookup tables, filled once when the class loads. One maps product ID
 * strings to short names, and the other lists integer product IDs. The two are not kept in step:
 * some IDs appear in only one of them, and two map keys share one name.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;

public class ProductIdRegistry {

	public static final HashMap<String, String> productNames = new HashMap<String, String>();
	public static final ArrayList<Integer> productIds = new ArrayList<Integer>();

	static {
		productNames.put("2100000172", "opple");
		productNames.put("2100000225", "liebao");
		productNames.put("2100000208", "ruoqi");
		productNames.put("2100000169", "qrobotalpha");
		productNames.put("2100000160", "dingdong");
		productNames.put("2100000140", "chumenwenwen");
		productNames.put("2100000175", "haimeidi");
		productNames.put("2100000188", "philipstv");
		productNames.put("2100000150", "asusrobot");
		productNames.put("2100000136", "changancar");
		productNames.put("2100000151", "qinjian");
		productNames.put("2100000229", "qinjian");

		productIds.add(2100000151);
		productIds.add(2100000229);
		productIds.add(2100000136);
		productIds.add(2100000150);
		productIds.add(2100000175);
		productIds.add(2100000169);
		productIds.add(2100000287);
		productIds.add(2100000295);
		productIds.add(2100000172);

	}
}
