/*
 * Mutable statics: a game flag and three list addresses, which tests overwrite to point at a local
 * server.
 */
package dt.util.gamepu;

public class Constants {
	public static boolean game = false;
	public static String URL_EXIT = "http://home.examplestudio.example/exit.txt";
	public static String URL_APP = "http://home.examplestudio.example/app.txt";
	public static String URL_LINK = "http://home.examplestudio.example/link.txt";
}
