/**
 * Role table from /bin/role.bin (section "role"/"roleend", tab columns: 0 id, 1 name, 2 walk
 * sprite path, 3 portrait path or -1). Row k is role id k + 1.
 */
public final class CharacterData {

    /**
     * Reads the table again on every call, so a new game starts with the default hero name.
     */
    public static void load() {
        String[][] table = TextUtil.parseTable(TextUtil.readFile("/bin/role.bin"), "role", "roleend", null, "\t");
        String[] names = null;
        String[] sprites = null;
        String[] portraits = null;
        for (int i = 0; table != null && i < table.length; i++) {
            names = TextUtil.append(names, table[i][1]);
            sprites = TextUtil.append(sprites, table[i][2]);
            // "" means no portrait
            portraits = TextUtil.append(portraits, table[i][3].equals("-1") ? "" : table[i][3]);
        }
        GameData2.roleNames = names;
        GameData2.actorSprites = sprites;
        GameData2.portraitFiles = portraits;
    }
}
