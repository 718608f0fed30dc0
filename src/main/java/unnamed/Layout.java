/*
 * Battle constants: four action labels and slot coordinates derived from the screen size.
 */
package unnamed;

public interface Layout {

    String[] actionNames = {"\u653b\u51fb", "\u6280\u80fd", "\u9053\u5177", "\u9003\u8dd1"};
    /**
     * Row n holds n+1 x,y pairs; Fighter reads pair slot of row layoutRow-1, so layoutRow 2 with
     * slot 1 uses indexes 2 and 3.
     */
    int[][] leftSlots = {{Config.screenWidth / 4 * 3 + 10, Config.screenHeight / 2 + 10},
            {Config.screenWidth / 4 * 3, Config.screenHeight / 3 + 25, Config.screenWidth / 4 * 3 + 10, (Config.screenHeight / 3 << 1) + 5}};
    int[][] rightSlots = {{Config.screenWidth / 4 - 10, Config.screenHeight / 2 + 10},
            {Config.screenWidth / 4, Config.screenHeight / 3 + 25, Config.screenWidth / 4 - 10, (Config.screenHeight / 3 << 1) + 5},
            {Config.screenWidth / 4 + 10, Config.screenHeight / 3 + 15, Config.screenWidth / 4, Config.screenHeight / 2 + 10, Config.screenWidth / 4 - 10, (Config.screenHeight / 3 << 1) + 15}};
}
