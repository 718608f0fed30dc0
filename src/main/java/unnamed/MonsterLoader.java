/*
 * Loads monster definitions from the Monster.bin resource into the static monsters table, reading
 * big-endian fields: an id count and byte ids, then a record count and fixed-order records.
 */
package unnamed;

import java.io.DataInputStream;

public final class MonsterLoader {
    private static int[] monsterIds;
    public static MonsterInfo[] monsters;

    public static void loadMonsters() {
        String path = "/Monster.bin";

        try {
            DataInputStream input = new DataInputStream(MonsterLoader.class.getResourceAsStream(path));
            monsterIds = new int[input.readInt()];

            for (int i = 0; i < monsterIds.length; i++) {
                // readByte is signed, so stored ids range from -128 to 127.
                monsterIds[i] = input.readByte();
            }

            monsters = new MonsterInfo[input.readInt()];

            for (int i = 0; i < monsters.length; i++) {
                MonsterInfo monster = new MonsterInfo();
                // the leading value of each record is skipped
                input.readInt();
                monster.kind = input.readInt();
                monster.level = input.readInt();
                monster.name = input.readUTF();
                monster.hp = input.readInt();
                monster.mp = input.readInt();
                monster.attack = input.readInt();
                monster.defense = input.readInt();
                monster.speed = input.readInt();
                monster.exp = input.readInt();
                monster.money = input.readInt();
                monsters[i] = monster;
            }
            input.close();

        } catch (Exception e) {
            // Any failure, a missing resource included, is only printed; monsters then stays null
            // or keeps null entries from the failed record onward.
            e.printStackTrace();
        }
    }
}
