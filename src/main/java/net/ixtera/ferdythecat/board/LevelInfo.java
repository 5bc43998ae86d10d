/*
 * Builds one level's settings from a JSON object, all read once by the constructor: a name, border
 * and info flags, a background colour, the map rows and an optional list of links.
 */
package net.ixtera.ferdythecat.board;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.utils.JsonValue;

public final class LevelInfo {
    public String name = "";
    public boolean border = false;
    public boolean stupidInfo = false;
    String[] mapRows;
    Color color;

    public boolean ready = false;
    // each entry: x and y of the link position, then its target
    public int[][] links = null;

    public LevelInfo(JsonValue json) {
        parse(json);
    }

    private void parse(JsonValue json) {
        name = json.getString("Name","");
        // The field starts false, but a parsed level with no border key gets true.
        border = json.getBoolean("border", true);
        stupidInfo = json.getBoolean("stupidinfo", false);
        String bgColor = json.getString("bgcolor","");
        // "#RRGGBB" becomes "RRGGBBFF"
        if (bgColor.length() == 7)
            color = Color.valueOf(bgColor.substring(1, 7) +"FF");
        else if (bgColor.equals("green"))
            color = Color.valueOf("008000FF");
        else color = Color.valueOf("000000FF");
        // mapString must be present, because get returns null without it and reading size then
        // throws.
        JsonValue mapString = json.get("mapString");
        mapRows = new String[mapString.size];
        for (int i=0; i<mapString.size; i++)
            mapRows[i] = mapString.getString(i);
        JsonValue linkList = json.get("links");
        // links stays null when the key is missing or the list is empty.
        if (linkList != null && linkList.size > 0) {
            links = new int[linkList.size][3];
            int i = 0;
            for (JsonValue levelLink: linkList) {
                JsonValue position = levelLink.get("pos");
                int dest = levelLink.getInt("target");
                links[i] = new int[] { position.getInt(0), position.getInt(1), dest };
                i += 1;
            }
        }
    }
}
