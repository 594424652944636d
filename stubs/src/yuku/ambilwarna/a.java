// Stand-in for the colour picker library's listener, which no registry serves under this name.
// Only the member the app calls: the picker hands the chosen colour to a(int) when OK is pressed.
package yuku.ambilwarna;

public interface a {
	void a(int colour);
}
