/*
 * Holds one theme text style as read from the theme XML: name, font, size and colour parts kept as
 * raw strings, plus the packed colour the loader derives from them.
 */
package messe.app;

public class ThemeStyleObj {
	
	private String Name;
	private String Font;
	private String Size;
	private String Red;
	private String Green;
	private String Blue;
	private String Alpha;
	/**
	 * Packed ARGB value set by ThemeLoader once alpha is read; 0 until then.
	 */
	private int ElementColor;
	
	
	public String getName() {
		return Name;
	}
	public void setName(String name) {
		Name = name;
	}
	public String getFont() {
		return Font;
	}
	public void setFont(String font) {
		Font = font;
	}
	public String getSize() {
		return Size;
	}
	public void setSize(String size) {
		Size = size;
	}
	public String getGreen() {
		return Green;
	}
	public void setGreen(String green) {
		Green = green;
	}
	public String getRed() {
		return Red;
	}
	public void setRed(String red) {
		Red = red;
	}
	public String getBlue() {
		return Blue;
	}
	public void setBlue(String blue) {
		Blue = blue;
	}
	public String getAlpha() {
		return Alpha;
	}
	public void setAlpha(String alpha) {
		Alpha = alpha;
	}
	
	public int getElementColor() {
		return ElementColor;
	}
	public void setElementColor(int elementColor) {
		ElementColor = elementColor;
	}
	

}
