import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Build step: copies each file under the data folder (args[0]) to the output folder (args[1]) at
 * the resource path the program computes. Every {Class.field} in a name stands for
 * Resources.decodeString(Class.field); a name starting with '_' is copied as it is, every other
 * name goes through Resources.toResourcePath. It prints nothing, and its errors name only the
 * source file.
 */
public class DataFiles {
	public static void main(String[] args) throws Exception {
		copyDir(new File(args[0]), "", new File(args[1]));
	}

	static void copyDir(File dir, String prefix, File out) throws Exception {
		for (File file : dir.listFiles()) {
			String name = prefix + file.getName();
			if (file.isDirectory()) {
				copyDir(file, name + "/", out);
				continue;
			}
			try {
				File target = new File(out, resourcePath(name).substring(1));
				target.getParentFile().mkdirs();
				Files.copy(file.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
			} catch (Exception e) {
				throw new Exception("cannot copy data file " + name);
			}
		}
	}

	static String resourcePath(String name) throws Exception {
		Class<?> resources = Class.forName("Resources");
		int open;
		while ((open = name.indexOf('{')) >= 0) {
			int close = name.indexOf('}', open);
			String ref = name.substring(open + 1, close);
			Field field = Class.forName(ref.substring(0, ref.indexOf('.'))).getDeclaredField(ref.substring(ref.indexOf('.') + 1));
			field.setAccessible(true);
			String part = (String) resources.getMethod("decodeString", int[].class).invoke(null, field.get(null));
			name = name.substring(0, open) + part + name.substring(close + 1);
		}
		if (name.startsWith("_")) {
			return "/" + name;
		}
		Method path = resources.getDeclaredMethod("toResourcePath", String.class);
		path.setAccessible(true);
		return (String) path.invoke(null, name);
	}
}
