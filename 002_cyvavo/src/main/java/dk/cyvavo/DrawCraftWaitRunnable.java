/*
 * When run, looks up the game by its stored name in the plugin's gameInfo and calls its
 * changeDrawer.
 */
package dk.cyvavo;

public class DrawCraftWaitRunnable implements Runnable {

    private DrawCraft plugin;
    private String gameName = null;

    public DrawCraftWaitRunnable(String gameName, DrawCraft instance) {
        plugin = instance;
        this.gameName = gameName;
    }

    public void run() {
        plugin.gameInfo.get(gameName).changeDrawer();
    }
}
