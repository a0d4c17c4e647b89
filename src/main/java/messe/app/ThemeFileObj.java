/*
 * An immutable pair of a theme image's lookup name and its file name, read through the two
 * getters.
 */
package messe.app;

/**
 * One theme image: the name the code asks Theme for and its file name. A bundled image is the
 * drawable of that file name without ".png"; a downloaded theme's is the file under
 * Theme/<folder>/Android/.
 */
public class ThemeFileObj {
	private String Name;
	private String Path;

	public ThemeFileObj(String name, String path) {
		Name = name;
		Path = path;
	}

	public String getName() {
		return Name;
	}

	public String getPath() {
		return Path;
	}
}
