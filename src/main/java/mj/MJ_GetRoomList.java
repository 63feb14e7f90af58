/*
 * Adapts the generic room list for mahjong rooms. changeShowType turns the numeric codes in a room
 * record into readable labels, and getColumnNames gives the seventeen headers those records line
 * up with. checkLegal lets every room through, and chooseMainData cuts comma-separated room lines
 * down to four fields. Records are read by position, so the header order and the indices in
 * changeShowType and chooseMainData must stay in step.
 */
package mj;

import client.GetRoomList;
import client.Pair;
import client.Server;

import java.util.ArrayList;
import java.util.List;

/**
 * Main Client在選擇房間時的房間列表介面
 */
public class MJ_GetRoomList extends GetRoomList {

    /**
     * mainclient所登入的帳號
     */
    private String MyName;

    public MJ_GetRoomList(Server server, String account) {
        super(server);
        MyName = account;
    }

    @Override
    public String[] changeShowType(String[] array) {
        // Works on a copy, so the caller's array is left unchanged; the array needs at least
        // thirteen entries or the access at index 12 throws.
        String[] array_clone = new String[array.length];
        for (int i = 0; i < array.length; i++)
            array_clone[i] = array[i];

        array_clone[3] = array[3].equals("0") ? "NO" : "YES";    //isHuman

        String s;
        // Code "0" maps to NO, "2" to YES, and any other value, such as "1", to CUSTOM.
        switch (array[4]) {
            case "0":
                s = MJ_SettingFile.MIDBOARD.NO.name();
                break;
            case "2":
                s = MJ_SettingFile.MIDBOARD.YES.name();
                break;
            default:
                s = MJ_SettingFile.MIDBOARD.CUSTOM.name();
                break;
        }
        array_clone[4] = s;

        array_clone[9] = array[9].equals("0") ? MJ_SettingFile.CONTINUEDEALER.NO.name() : MJ_SettingFile.CONTINUEDEALER.YES.name();    //continue dealer
        array_clone[10] = array[10].equals("0") ? MJ_SettingFile.FAIRMODE.NO.name() : MJ_SettingFile.FAIRMODE.YES.name();      //fairmode
        array_clone[11] = array[11].equals("0") ? MJ_SettingFile.BOTMODE.END.name() : MJ_SettingFile.BOTMODE.ONESTEP.name();    //botmode
        // Code "0" gives GAME, "1" gives CIRCLE, and anything else gives FIXED.
        array_clone[12] = array[12].equals("0") ? MJ_SettingFile.WALLUPDATERATE.GAME.name() :
                array[12].equals("1") ? MJ_SettingFile.WALLUPDATERATE.CIRCLE.name() :
                        MJ_SettingFile.WALLUPDATERATE.FIXED.name();    //wallupdateRate

        return array_clone;
    }

    @Override
    public String[] getColumnNames() {
        return new String[]{"Room ID", "Room State", "Host", "isHuman", "MidBoard", "Round", "Time", "PlyTimeLimit", "GroupPly", "ContinueDealer", "FairMode", "BotMode", "WallUpdateRate", "Seed", "Base/Point", "Players", "Remain Seat"};
    }


    /**
     * Every room is accepted.
     * Returns pair(is legal, description).
     */
    @Override
    public Pair<Boolean, String> checkLegal(List<String> roominfo) {
        return Pair.makePair(true, "");
    }


    /**
     * Keeps fields 0, 1, 2 and 5 of each line, which match Room ID, Room State, Host and Round, so
     * "7,WAIT,h,0,2,4" becomes "7,WAIT,h,4"; a line with fewer than six fields throws.
     */
    public ArrayList<String> chooseMainData(ArrayList<String> roomData) {
        ArrayList<String> main_roomData = new ArrayList<>();
        String[] split_info;
        for (String info : roomData) {
            split_info = info.split(",");
            StringBuilder result = new StringBuilder();
            result.append(split_info[0]);
            result.append(",");
            result.append(split_info[1]);
            result.append(",");
            result.append(split_info[2]);
            result.append(",");
            result.append(split_info[5]);
            main_roomData.add(result.toString());
        }
        return main_roomData;
    }
}
