/*
 * Checks the generated R constants against the resource table the test runtime loads, in both
 * directions. Every R field must have its own id, and where that id is shipped its name must
 * match. Every id found by scanning the app's package range must map back to an R field of the
 * same name.
 */
package com.zenvinor.cnmo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** R.java (committed) and the apk aapt builds with res/values/public.xml agree on every id. */
@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

	@Test
	public void eachShippedIdHasItsRFieldAndEachRFieldItsShippedName() throws Exception {
		Resources res = RuntimeEnvironment.getApplication().getResources();
		Map<Integer, String> fields = new HashMap<Integer, String>();
		int shipped = 0;
		for (Class<?> type : R.class.getClasses()) {
			for (Field f : type.getFields()) {
				String name = type.getSimpleName() + "/" + f.getName();
				int id = f.getInt(null);
				// put returns the earlier name for a repeated id, so two fields that share a value
				// fail here under the field's name.
				assertNull(name, fields.put(id, name));
				String inApk = name(res, id);
				if (inApk != null) { // R.java lists more than is shipped
					// Resource names may contain dots while Java fields use underscores, so dots
					// are mapped before comparing.
					assertEquals(name, inApk.replace('.', '_'));
					shipped++;
				}
			}
		}
		assertTrue(shipped > 0);
		// Brute-force scan of package 0x7f over type bytes 1..0x1f and entries 0..0x3ff; for
		// example, type 2 entry 5 is 0x7f020005.
		for (int type = 1; type < 0x20; type++) {
			for (int entry = 0; entry < 0x400; entry++) {
				int id = 0x7f000000 | type << 16 | entry;
				String inApk = name(res, id);
				if (inApk != null) {
					assertEquals(inApk + " " + Integer.toHexString(id), inApk.replace('.', '_'), fields.get(id));
				}
			}
		}
	}

	private static String name(Resources res, int id) {
		try {
			// Both lookups throw NotFoundException for an unknown id, which becomes null here.
			return res.getResourceTypeName(id) + "/" + res.getResourceEntryName(id);
		} catch (Resources.NotFoundException e) {
			return null;
		}
	}
}
