/**
 * Skill names by id - 1, read once from /bin/skill.bin (section "skill"/"skillend", tab columns:
 * 0 id, 1 name, 2 price).
 */
public final class SkillTable {
    public static String[] skillNames;

    public static void loadSkills() {
        if (skillNames != null) {
            return;
        }
        String[][] table = TextUtil.parseTable(TextUtil.readFile("/bin/skill.bin"), "skill", "skillend", null, "\t");
        for (int i = 0; table != null && i < table.length; i++) {
            skillNames = TextUtil.append(skillNames, table[i][1]);
        }
    }
}
