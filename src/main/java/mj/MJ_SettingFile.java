/*
 * Holds the mahjong client's settings, saves them as a Java properties file named after the game,
 * and moves them between that file, a Swing form and a text console menu. readSettingFile fills
 * every field from the file, or from built-in defaults when there is no file, and writeSettingFile
 * stores every field back, so the two must use the same keys. On the GUI path, getInitSetting
 * reads the file and pushes values and enabled states into the widgets, and setInitSetting pulls
 * widget state back into the fields and writes the file. On the console path, getMenuItems and
 * getContestMenuItems build menu views whose actions each change one field and rewrite the whole
 * file at once.
 */
package mj;

import client.DynActionView;
import client.Message;
import client.Room_SettingFile;
import client.SettingFile;

import io.bretty.console.view.AbstractView;
import io.bretty.console.view.ActionView;
import io.bretty.console.view.MenuView;
import io.bretty.console.view.ViewConfig;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.exception.ExceptionUtils;

/**
 * Enum settings are saved by constant name and read back with valueOf, so renaming or removing a
 * constant makes a file that still holds the old name throw IllegalArgumentException on load.
 * getInitSetting and setInitSetting dereference the widget fields, which only the long constructor
 * sets, so an instance from the no-argument constructor can use only the file, show and menu
 * methods.
 */
public class MJ_SettingFile
    extends SettingFile
{
    /**
     * The form lists the choices as YES, NO, CUSTOM, which is not the declaration order.
     */
    public enum MIDBOARD
    {
        /**
         * The general menu lists midboard items in this declaration order (No, Yes, Custom), and
         * leaves YES out when localServer is true.
         */
        NO, YES, CUSTOM
    }

    public enum TIMERMODE
    {
        /**
         * getInitSetting and setInitSetting map timer combo index 0 to NONE through index 5 to
         * CUSTOM, which matches this order. Adding or reordering a constant means changing both
         * switches, and it also changes the order of the timer menu items.
         */
        NONE, ABSOLUTE, ONESTEP, BYOYMI, CANDIAN, CUSTOM
    }

    public enum CONNECTMODE
    {
        /**
         * HUMAN disables the search path, file chooser and argument widgets on the form and hides
         * the search entries in the general menu. Picking it from a menu also sets the room
         * settings' board open type to REMOTE.
         */
        SOCKET, STDIO, HUMAN
    }

    public enum CONTINUEDEALER
    {
        /**
         * Shown as a No/Yes radio pair. getInitSetting treats any value other than NO as Yes.
         */
        NO, YES
    }

    public enum FAIRMODE
    {
        /**
         * Mapped to a No/Yes radio pair in the same way as CONTINUEDEALER.
         */
        NO, YES
    }

    public enum BOTMODE
    {
        /**
         * Mapped to an End/OneStep radio pair. getInitSetting selects OneStep for any value other
         * than END.
         */
        END, ONESTEP
    }

    public enum WALLUPDATERATE
    {
        /**
         * Each constant has its own radio button. setInitSetting checks them in the order GAME,
         * CIRCLE, FIXED.
         */
        GAME, CIRCLE, FIXED
    }

    public enum SEAT
    {
        /**
         * Seat combo index 0 is RANDOM and 1 to 4 are EAST to NORTH, in both directions, so the
         * combo items must keep this order.
         */
        RANDOM, EAST, SOUTH, WEST, NORTH
    }

    /**
     * Null until readSettingFile runs. CUSTOM is the only value that opens the board path field
     * and menu entry. YES locks the player count on the form and is reset to NO when the menu
     * switches the local server on.
     */
    public MIDBOARD midBoard;
    public CONNECTMODE connectMode;
    public CONTINUEDEALER continueDealer;
    public FAIRMODE fairMode;
    public BOTMODE botMode;
    public WALLUPDATERATE wallUpdateRate;
    /**
     * Free text, empty by default, stored exactly as entered. It is never parsed here.
     */
    public String wallSeed;
    /**
     * Kept as one string, by default 1000/500. show prints it under the label Base/Point, and
     * nothing in this class splits it.
     */
    public String setScore;
    public SEAT seat;
    /**
     * Picking a preset from the menu overwrites timeLimit, onePlyTime and plyShare. CUSTOM leaves
     * those three as they are and is the only mode that unlocks their fields and menu entries.
     */
    public TIMERMODE timerMode;
    /**
     * Plain ints written as decimal text. A failed parse in setInitSetting keeps the previous
     * value.
     */
    public int timeLimit;
    public int onePlyTime;
    public int plyShare;
    /**
     * Stored as the text of a combo item, by default "2", not as a number. The form selects it by
     * matching item and writes it back from the selected item's toString.
     */
    public String Players;
    /**
     * Only editable when midBoard is CUSTOM and the room is a general one with start mode OPEN.
     */
    public String boardPath;

    // Read in JPanel
    private JTextField account_Field;
    /**
     * Its characters are copied into password by setInitSetting, and it is filled with setText by
     * getInitSetting.
     */
    private JPasswordField password_Field;

    /**
     * Each enum or choice field has one radio button per value. getInitSetting selects exactly one
     * button per group. setInitSetting takes the first selected button in a fixed order and keeps
     * the old value when none is selected.
     */
    private JRadioButton roomType_General;
    private JRadioButton roomType_Contest;
    private JRadioButton startMode_Open;
    private JRadioButton startMode_Enter;
    /**
     * Mirrors localServer. When it is set, getInitSetting also disables the IP field, the midboard
     * Yes button and the contest room button.
     */
    private JCheckBox localServer_CheckBox;
    private JRadioButton midBoard_Yes;
    private JRadioButton midBoard_No;
    private JRadioButton midBoard_Custom;
    private JRadioButton connectMode_Socket;
    private JRadioButton connectMode_Stdio;
    private JRadioButton connectMode_Human;
    private JRadioButton ContinueDealer_No;
    private JRadioButton ContinueDealer_Yes;
    private JRadioButton FairMode_No;
    private JRadioButton FairMode_Yes;
    private JRadioButton BotMode_End;
    private JRadioButton BotMode_OneStep;
    private JRadioButton WallUpdateRate_Game;
    private JRadioButton WallUpdateRate_Circle;
    private JRadioButton WallUpdateRate_Fixed;
    private JTextField WallSeed_Field;
    private JTextField Score_Field;
    /**
     * The selected index is read, not the item text. See the SEAT order.
     */
    private JComboBox<String> Seat_ComboBox;
    /**
     * Read and written by index, 0 for NONE to 5 for CUSTOM.
     */
    private JComboBox<String> timerMode_ComboBox;
    private JTextField timeLimit_Field;
    private JTextField onePlyTime_Field;
    private JTextField plyShare_Field;
    /**
     * Shows the repeatTime setting, which is not declared in this class. Its text is parsed back
     * as an int.
     */
    private JTextField repeatTime_Field;
    private JComboBox<String> Players_ComboBox;
    private JTextField ip_Field;
    private JTextField boardPath_Field;
    /**
     * This class only enables and disables this button, always together with boardPath_Field.
     */
    private JButton chooseBoardFile;
    private JTextField searchPath_Field;
    /**
     * This class only enables and disables this button, always together with searchPath_Field and
     * arg_Field, depending on connectMode.
     */
    private JButton chooseSearchFile;
    private JTextField arg_Field;

    /**
     * Only stores the form widgets for getInitSetting and setInitSetting. No file is read here, so
     * the enum fields stay null until getInitSetting or readSettingFile runs.
     */
    public MJ_SettingFile(
        JTextField account_Field, JPasswordField password_Field,
        JRadioButton roomType_General, JRadioButton roomType_Contest, JRadioButton startMode_Open,
        JRadioButton startMode_Enter, JCheckBox localServer_CheckBox,
        JRadioButton midBoard_Yes, JRadioButton midBoard_No, JRadioButton midBoard_Custom,
        JRadioButton connectMode_Socket, JRadioButton connectMode_Stdio, JRadioButton connectMode_Human,
        JRadioButton ContinueDealer_No, JRadioButton ContinueDealer_Yes,
        JRadioButton FairMode_No, JRadioButton FairMode_Yes,
        JRadioButton BotMode_End, JRadioButton BotMode_OneStep,
        JRadioButton WallUpdateRate_Game, JRadioButton WallUpdateRate_Circle,
        JRadioButton WallUpdateRate_Fixed,
        JTextField WallSeed_Field, JTextField Score_Field,
        JComboBox<String> Seat_ComboBox, JComboBox<String> timerMode_ComboBox,
        JTextField timeLimit_Field, JTextField onePlyTime_Field,
        JTextField plyShare_Field, JTextField repeatTime_Field,
        JComboBox<String> Players_ComboBox,
        JTextField ip_Field, JTextField boardPath_Field,
        JButton chooseBoardFile, JTextField searchPath_Field,
        JButton chooseSearchFile, JTextField arg_Field)
    {
        // With directory D and game name G, the path is D, the platform separator, then G.config;
        // for example D/G.config where the separator is "/".
        fileName = String.format("%s%s%s.config", fileDir,
            File.separator, GameInfo.getGameName());
        // gametype holds the same game name that names the file.
        gametype = GameInfo.getGameName();

        this.account_Field = account_Field;
        this.password_Field = password_Field;
        this.roomType_General = roomType_General;
        this.roomType_Contest = roomType_Contest;
        this.startMode_Open = startMode_Open;
        this.startMode_Enter = startMode_Enter;
        this.localServer_CheckBox = localServer_CheckBox;
        this.midBoard_Yes = midBoard_Yes;
        this.midBoard_No = midBoard_No;
        this.midBoard_Custom = midBoard_Custom;
        this.connectMode_Socket = connectMode_Socket;
        this.connectMode_Stdio = connectMode_Stdio;
        this.connectMode_Human = connectMode_Human;
        this.ContinueDealer_No = ContinueDealer_No;
        this.ContinueDealer_Yes = ContinueDealer_Yes;
        this.FairMode_No = FairMode_No;
        this.FairMode_Yes = FairMode_Yes;
        this.BotMode_End = BotMode_End;
        this.BotMode_OneStep = BotMode_OneStep;
        this.WallUpdateRate_Game = WallUpdateRate_Game;
        this.WallUpdateRate_Circle = WallUpdateRate_Circle;
        this.WallUpdateRate_Fixed = WallUpdateRate_Fixed;
        this.WallSeed_Field = WallSeed_Field;
        this.Score_Field = Score_Field;
        this.Seat_ComboBox = Seat_ComboBox;
        this.timerMode_ComboBox = timerMode_ComboBox;
        this.timeLimit_Field = timeLimit_Field;
        this.onePlyTime_Field = onePlyTime_Field;
        this.plyShare_Field = plyShare_Field;
        this.repeatTime_Field = repeatTime_Field;
        this.Players_ComboBox = Players_ComboBox;
        this.ip_Field = ip_Field;
        this.boardPath_Field = boardPath_Field;
        this.chooseBoardFile = chooseBoardFile;
        this.searchPath_Field = searchPath_Field;
        this.chooseSearchFile = chooseSearchFile;
        this.arg_Field = arg_Field;
    }

    /**
     * For console use: no widgets are stored, and the file path is built exactly as in the form
     * constructor, so both kinds of instance share one file.
     */
    public MJ_SettingFile()
    {
        fileName = String.format("%s%s%s.config", fileDir,
            File.separator, GameInfo.getGameName());
        gametype = GameInfo.getGameName();
    }

    /**
     * Every field is assigned on both branches, which is what writeSettingFile and show rely on.
     * Keys missing from an existing file fall back to a default for each key. A malformed value is
     * not caught: an unknown enum name throws IllegalArgumentException and a non-numeric count
     * throws NumberFormatException. Either one escapes with the fields before it already
     * overwritten.
     */
    @Override
    public void readSettingFile()
        throws IOException
    {
        // 檢測檔案是否存在
        File f = new File(fileName);
        // A missing file is not an error: the else branch supplies the defaults and nothing is
        // written until writeSettingFile runs.
        if (f.exists())
        {
            // 創建 Properties 物件
            Properties p = new Properties();

            // 讀入設定檔至 Properties
            try (FileReader reader = new FileReader(fileName))
            {
                // Properties.load reads key=value lines, skips lines starting with # or !, and
                // handles backslash escapes, which matches what Properties.store produces.
                p.load(reader);
            }
            catch (IOException e)
            {
                Message.printError("#ERROR: READ Mahjong SETTING FILE");
                Message.printError("#FileName: %s", fileName);
                Message.printError(ExceptionUtils.getStackTrace(e));
                // Rethrown after logging, so the caller sees the failure. Because loading comes
                // before any assignment, a failed read leaves every field as it was.
                throw e;
            }

            // 讀入資料
            account = p.getProperty("Account", "");
            password = p.getProperty("Password", "");
            // valueOf is case sensitive: RoomType=CONTEST gives ROOMTYPE.CONTEST, but
            // RoomType=contest throws.
            roomType = ROOMTYPE.valueOf(
                p.getProperty("RoomType", ROOMTYPE.GENERAL.name()));
            startMode = STARTMODE.valueOf(
                p.getProperty("StartMode", STARTMODE.OPEN.name()));
            // Boolean.valueOf returns true only for "true" in any letter case, so a value such as
            // yes or 1 is read as false.
            localServer = Boolean.valueOf(p.getProperty("LocalServer", "false"));
            midBoard = MIDBOARD.valueOf(
                p.getProperty("MidBoard", MIDBOARD.NO.name()));
            connectMode = CONNECTMODE.valueOf(
                p.getProperty("ConnectMode", CONNECTMODE.SOCKET.name()));
            // RepeatTime=abc throws NumberFormatException here, while a missing key gives 100.
            repeatTime = Integer.parseInt(p.getProperty("RepeatTime", "100"));
            continueDealer = CONTINUEDEALER.valueOf(
                p.getProperty("ContinueDealer", CONTINUEDEALER.NO.name()));
            fairMode =
                FAIRMODE.valueOf(p.getProperty("FairMode", FAIRMODE.NO.name()));
            botMode =
                BOTMODE.valueOf(p.getProperty("BotMode", BOTMODE.END.name()));
            wallUpdateRate = WALLUPDATERATE.valueOf(
                p.getProperty("WallUpdateRate", WALLUPDATERATE.GAME.name()));
            wallSeed = p.getProperty("WallSeed", "");
            setScore = p.getProperty("SetScore", "1000/500");
            seat = SEAT.valueOf(p.getProperty("Seat", SEAT.RANDOM.name()));
            timerMode = TIMERMODE.valueOf(
                p.getProperty("TimerMode", TIMERMODE.ABSOLUTE.name()));
            timeLimit = Integer.parseInt(p.getProperty("TimeLimit", "900"));
            onePlyTime = Integer.parseInt(p.getProperty("OnePlyTime", "0"));
            plyShare = Integer.parseInt(p.getProperty("PlyShare", "0"));
            // Read as text, not parsed, so any stored string reaches the Players combo as it is.
            Players = p.getProperty("Players", "2");
            ip = p.getProperty("IP", "");
            boardPath = p.getProperty("BoardPath", "");
            searchPath = p.getProperty("SearchPath", "");
            arg = p.getProperty("Arg", "");
        }
        else
        {
            // 檔案不存在，則設定初始值
            account = "";
            password = "";
            roomType = ROOMTYPE.GENERAL;
            startMode = STARTMODE.OPEN;
            localServer = false;
            midBoard = MIDBOARD.NO;
            connectMode = CONNECTMODE.SOCKET;
            repeatTime = 100;
            continueDealer = CONTINUEDEALER.NO;
            fairMode = FAIRMODE.NO;
            botMode = BOTMODE.END;
            wallUpdateRate = WALLUPDATERATE.GAME;
            wallSeed = "";
            setScore = "1000/500";
            seat = SEAT.RANDOM;
            timerMode = TIMERMODE.ABSOLUTE;
            timeLimit = 240;
            onePlyTime = 0;
            plyShare = 0;
            Players = "2";
            ip = "";
            boardPath = "";
            searchPath = "";
            arg = "";
        }
    }

    /**
     * Rebuilds the whole file from the fields on every call, so each setting is rewritten even
     * when only one changed, and any key not set here disappears from the file. Each String and
     * enum field must be non-null: Properties rejects null values and name() needs an instance.
     * readSettingFile guarantees this.
     */
    @Override
    public void writeSettingFile()
        throws IOException
    {
        // 創建 Properties 物件，然後將資料放入 properties
        Properties p = new Properties();
        // Written as plain text alongside the other keys.
        p.setProperty("Account", this.account);
        p.setProperty("Password", this.password);
        p.setProperty("RoomType", this.roomType.name());
        p.setProperty("StartMode", this.startMode.name());
        p.setProperty("LocalServer", Boolean.toString(this.localServer));
        p.setProperty("MidBoard", this.midBoard.name());
        p.setProperty("ConnectMode", this.connectMode.name());
        p.setProperty("RepeatTime", Integer.toString(this.repeatTime));
        p.setProperty("ContinueDealer", this.continueDealer.name());
        p.setProperty("FairMode", this.fairMode.name());
        p.setProperty("BotMode", this.botMode.name());
        p.setProperty("WallUpdateRate", this.wallUpdateRate.name());
        p.setProperty("WallSeed", this.wallSeed);
        p.setProperty("SetScore", this.setScore);
        p.setProperty("Seat", this.seat.name());
        p.setProperty("TimerMode", this.timerMode.name());
        p.setProperty("TimeLimit", Integer.toString(this.timeLimit));
        p.setProperty("OnePlyTime", Integer.toString(this.onePlyTime));
        p.setProperty("PlyShare", Integer.toString(this.plyShare));
        p.setProperty("Players", this.Players);
        p.setProperty("IP", this.ip);
        p.setProperty("BoardPath", this.boardPath);
        p.setProperty("SearchPath", this.searchPath);
        p.setProperty("Arg", this.arg);

        // 將 Properties 寫入檔案
        try (FileWriter writer = new FileWriter(fileName))
        {
            // FileWriter replaces the earlier contents, and store adds the given comment as a
            // header line before the entries. A failure is logged and rethrown.
            p.store(writer, "USE FOR Mahjong INITIAL SETTING");
        }
        catch (IOException e)
        {
            Message.printError("#ERROR: WRITE Mahjong SETTING FILE");
            Message.printError("#FileName: %s", fileName);
            Message.printError(ExceptionUtils.getStackTrace(e));
            throw e;
        }
    }

    /**
     * Reads the file first, so the form shows what is on disk and not unsaved field edits. An
     * IOException from the read escapes before any widget changes. Enabled states are set before
     * selections. Both are set on every widget that applies, so a disabled widget still shows the
     * stored value.
     */
    @Override
    public void getInitSetting()
        throws IOException
    {
        readSettingFile();

        this.account_Field.setText(account);
        this.password_Field.setText(password);

        // For a general room, the start-mode switch sets a baseline, and the blocks after it
        // override the local-server, IP, midboard Yes and time-field states.
        if (this.roomType == ROOMTYPE.GENERAL)
        {
            switch (this.startMode)
            {
                // ENTER disables every game-rule widget. The seat, IP and search widgets are
                // decided later. OPEN does not re-enable the continue-dealer, fair-mode,
                // wall-update-rate and wall-seed widgets, so after ENTER they stay as set here.
                case ENTER:
                    this.midBoard_Yes.setEnabled(false);
                    this.midBoard_No.setEnabled(false);
                    this.midBoard_Custom.setEnabled(false);
                    this.repeatTime_Field.setEnabled(false);
                    this.timerMode_ComboBox.setEnabled(false);
                    this.timeLimit_Field.setEnabled(false);
                    this.onePlyTime_Field.setEnabled(false);
                    this.plyShare_Field.setEnabled(false);
                    this.Players_ComboBox.setEnabled(false);
                    this.boardPath_Field.setEnabled(false);
                    this.chooseBoardFile.setEnabled(false);
                    this.ContinueDealer_No.setEnabled(false);
                    this.ContinueDealer_Yes.setEnabled(false);
                    this.FairMode_No.setEnabled(false);
                    this.FairMode_Yes.setEnabled(false);
                    this.BotMode_End.setEnabled(false);
                    this.BotMode_OneStep.setEnabled(false);
                    this.WallUpdateRate_Game.setEnabled(false);
                    this.WallUpdateRate_Circle.setEnabled(false);
                    this.WallUpdateRate_Fixed.setEnabled(false);
                    this.WallSeed_Field.setEnabled(false);
                    this.Score_Field.setEnabled(false);
                    break;
                case OPEN:
                    // The midboard Yes state set here is replaced by the local-server block below,
                    // which sets it again for both start modes.
                    if (this.localServer == false)
                    {
                        this.midBoard_Yes.setEnabled(true);
                    }
                    this.midBoard_No.setEnabled(true);
                    this.midBoard_Custom.setEnabled(true);
                    this.repeatTime_Field.setEnabled(true);
                    // The midboard choice decides which widgets are open. CUSTOM opens the board
                    // path and chooser but locks the player count. YES locks all three. NO opens
                    // only the player count.
                    switch (this.midBoard)
                    {
                        case CUSTOM:
                            this.boardPath_Field.setEnabled(true);
                            this.chooseBoardFile.setEnabled(true);
                            this.Players_ComboBox.setEnabled(false);
                            break;
                        case YES:
                            this.boardPath_Field.setEnabled(false);
                            this.chooseBoardFile.setEnabled(false);
                            this.Players_ComboBox.setEnabled(false);
                            break;
                        case NO:
                            this.boardPath_Field.setEnabled(false);
                            this.chooseBoardFile.setEnabled(false);
                            this.Players_ComboBox.setEnabled(true);
                            break;
                    }
                    this.BotMode_End.setEnabled(true);
                    this.BotMode_OneStep.setEnabled(true);
                    this.Score_Field.setEnabled(true);
                    this.timerMode_ComboBox.setEnabled(true);
                    if (this.timerMode_ComboBox.getSelectedItem() == TIMERMODE.CUSTOM)
                    {
                        this.timeLimit_Field.setEnabled(true);
                        this.onePlyTime_Field.setEnabled(true);
                        this.plyShare_Field.setEnabled(true);
                    }
                    break;
            }

            // Runs after the start-mode switch, so for midBoard_Yes and the IP field the result set
            // here is the one that stays.
            localServer_CheckBox.setSelected(localServer);

            // A local server turns off the IP field, the midboard Yes button and the contest room
            // button, whatever the start mode.
            if (localServer == true)
            {
                ip_Field.setEnabled(false);
                midBoard_Yes.setEnabled(false);
                roomType_Contest.setEnabled(false);

            }
            else
            {
                ip_Field.setEnabled(true);
                roomType_Contest.setEnabled(true);

                // Without a local server, midboard Yes depends only on the start mode: enabled for
                // OPEN and disabled for ENTER.
                if (startMode == STARTMODE.OPEN)
                {
                    midBoard_Yes.setEnabled(true);
                }
                else
                {
                    midBoard_Yes.setEnabled(false);
                }
            }

            // Only CUSTOM timer mode together with OPEN start mode unlocks the three time fields.
            // This decides their final state whatever the start-mode switch did. For example,
            // ABSOLUTE with OPEN leaves all three disabled.
            if (timerMode == TIMERMODE.CUSTOM && startMode == STARTMODE.OPEN)
            {
                timeLimit_Field.setEnabled(true);
                onePlyTime_Field.setEnabled(true);
                plyShare_Field.setEnabled(true);
            }
            else
            {
                timeLimit_Field.setEnabled(false);
                onePlyTime_Field.setEnabled(false);
                plyShare_Field.setEnabled(false);
            }

            // Seat stays selectable in both general start modes. The contest branch disables it.
            Seat_ComboBox.setEnabled(true);
        }
        else if (this.roomType == ROOMTYPE.CONTEST)
        {
            // For a contest room everything is locked except the IP field. The account, password,
            // room type and connect mode widgets are not touched here, and the search widgets are
            // set by the connect-mode switch below.
            this.startMode_Open.setEnabled(false);
            this.startMode_Enter.setEnabled(false);
            this.localServer_CheckBox.setEnabled(false);
            this.midBoard_Yes.setEnabled(false);
            this.midBoard_No.setEnabled(false);
            this.midBoard_Custom.setEnabled(false);
            this.ip_Field.setEnabled(true);
            this.timerMode_ComboBox.setEnabled(false);
            this.timeLimit_Field.setEnabled(false);
            this.onePlyTime_Field.setEnabled(false);
            this.plyShare_Field.setEnabled(false);
            this.repeatTime_Field.setEnabled(false);
            this.Players_ComboBox.setEnabled(false);
            this.boardPath_Field.setEnabled(false);
            this.chooseBoardFile.setEnabled(false);
            this.ContinueDealer_No.setEnabled(false);
            this.ContinueDealer_Yes.setEnabled(false);
            this.FairMode_No.setEnabled(false);
            this.FairMode_Yes.setEnabled(false);
            this.BotMode_End.setEnabled(false);
            this.BotMode_OneStep.setEnabled(false);
            this.Score_Field.setEnabled(false);
            this.Seat_ComboBox.setEnabled(false);
            this.WallSeed_Field.setEnabled(false);
            this.WallUpdateRate_Game.setEnabled(false);
            this.WallUpdateRate_Circle.setEnabled(false);
            this.WallUpdateRate_Fixed.setEnabled(false);
        }

        // A room type other than these two matches the default case and leaves both room radio
        // buttons as they were.
        switch (this.roomType)
        {
            case GENERAL:
                this.roomType_General.setSelected(true);
                this.roomType_Contest.setSelected(false);
                break;
            case CONTEST:
                this.roomType_General.setSelected(false);
                this.roomType_Contest.setSelected(true);
                break;
            default:
                break;
        }

        switch (this.startMode)
        {
            case OPEN:
                this.startMode_Open.setSelected(true);
                this.startMode_Enter.setSelected(false);
                break;
            case ENTER:
                this.startMode_Open.setSelected(false);
                this.startMode_Enter.setSelected(true);
                break;
        }

        localServer_CheckBox.setSelected(localServer);

        // Exactly one midboard button ends up selected for each of the three values.
        switch (this.midBoard)
        {
            case NO:
                this.midBoard_Yes.setSelected(false);
                this.midBoard_No.setSelected(true);
                this.midBoard_Custom.setSelected(false);
                break;
            case YES:
                this.midBoard_Yes.setSelected(true);
                this.midBoard_No.setSelected(false);
                this.midBoard_Custom.setSelected(false);
                break;
            case CUSTOM:
                this.midBoard_Yes.setSelected(false);
                this.midBoard_No.setSelected(false);
                this.midBoard_Custom.setSelected(true);
                break;
        }

        // This runs for both room types. SOCKET and STDIO enable the search path, chooser and
        // argument widgets, and HUMAN disables all three.
        switch (this.connectMode)
        {
            case SOCKET:
                this.connectMode_Socket.setSelected(true);
                this.connectMode_Stdio.setSelected(false);
                this.connectMode_Human.setSelected(false);
                this.searchPath_Field.setEnabled(true);
                this.chooseSearchFile.setEnabled(true);
                this.arg_Field.setEnabled(true);
                break;
            case STDIO:
                this.connectMode_Socket.setSelected(false);
                this.connectMode_Stdio.setSelected(true);
                this.connectMode_Human.setSelected(false);
                this.searchPath_Field.setEnabled(true);
                this.chooseSearchFile.setEnabled(true);
                this.arg_Field.setEnabled(true);
                break;
            case HUMAN:
                this.connectMode_Socket.setSelected(false);
                this.connectMode_Stdio.setSelected(false);
                this.connectMode_Human.setSelected(true);
                this.searchPath_Field.setEnabled(false);
                this.chooseSearchFile.setEnabled(false);
                this.arg_Field.setEnabled(false);
        }

        this.repeatTime_Field.setText(Integer.toString(this.repeatTime));

        // The index is the constant's position in TIMERMODE. For example, BYOYMI selects index 3,
        // and setInitSetting maps index 3 back to BYOYMI.
        switch (this.timerMode)
        {
            case NONE:
                this.timerMode_ComboBox.setSelectedIndex(0);
                break;
            case ABSOLUTE:
                this.timerMode_ComboBox.setSelectedIndex(1);
                break;
            case ONESTEP:
                this.timerMode_ComboBox.setSelectedIndex(2);
                break;
            case BYOYMI:
                this.timerMode_ComboBox.setSelectedIndex(3);
                break;
            case CANDIAN:
                this.timerMode_ComboBox.setSelectedIndex(4);
                break;
            case CUSTOM:
                this.timerMode_ComboBox.setSelectedIndex(5);
                break;
        }

        // With two constants, the else branch is only reached for YES.
        if (this.continueDealer == CONTINUEDEALER.NO)
        {
            this.ContinueDealer_No.setSelected(true);
            this.ContinueDealer_Yes.setSelected(false);
        }
        else
        {
            this.ContinueDealer_No.setSelected(false);
            this.ContinueDealer_Yes.setSelected(true);
        }

        if (this.fairMode == FAIRMODE.NO)
        {
            this.FairMode_No.setSelected(true);
            this.FairMode_Yes.setSelected(false);
        }
        else
        {
            this.FairMode_No.setSelected(false);
            this.FairMode_Yes.setSelected(true);
        }
        if (this.botMode == BOTMODE.END)
        {
            this.BotMode_End.setSelected(true);
            this.BotMode_OneStep.setSelected(false);
        }
        else
        {
            this.BotMode_End.setSelected(false);
            this.BotMode_OneStep.setSelected(true);
        }
        // SOUTH selects index 2. The reverse mapping is in setInitSetting.
        switch (this.seat)
        {
            case RANDOM:
                this.Seat_ComboBox.setSelectedIndex(0);
                break;
            case EAST:
                this.Seat_ComboBox.setSelectedIndex(1);
                break;
            case SOUTH:
                this.Seat_ComboBox.setSelectedIndex(2);
                break;
            case WEST:
                this.Seat_ComboBox.setSelectedIndex(3);
                break;
            case NORTH:
                this.Seat_ComboBox.setSelectedIndex(4);
                break;
        }
        // Exactly one of the three wall-update buttons is selected for each value.
        if (this.wallUpdateRate == WALLUPDATERATE.GAME)
        {
            this.WallUpdateRate_Game.setSelected(true);
            this.WallUpdateRate_Circle.setSelected(false);
            this.WallUpdateRate_Fixed.setSelected(false);
        }
        else if (this.wallUpdateRate == WALLUPDATERATE.CIRCLE)
        {
            this.WallUpdateRate_Game.setSelected(false);
            this.WallUpdateRate_Circle.setSelected(true);
            this.WallUpdateRate_Fixed.setSelected(false);
        }
        else if (this.wallUpdateRate == WALLUPDATERATE.FIXED)
        {
            this.WallUpdateRate_Game.setSelected(false);
            this.WallUpdateRate_Circle.setSelected(false);
            this.WallUpdateRate_Fixed.setSelected(true);
        }
        this.WallSeed_Field.setText(this.wallSeed);
        this.Score_Field.setText(this.setScore);
        this.repeatTime_Field.setText(Integer.toString(this.repeatTime));
        // For a non-editable combo, Swing leaves the selection unchanged when the string matches
        // no item. A stored value outside the list therefore shows whatever was selected before.
        this.Players_ComboBox.setSelectedItem(Players);
        // Written as decimal text so that setInitSetting can parse the three fields back with
        // Integer.parseInt.
        this.timeLimit_Field.setText(Integer.toString(timeLimit));
        this.onePlyTime_Field.setText(Integer.toString(onePlyTime));
        this.plyShare_Field.setText(Integer.toString(plyShare));

        this.ip_Field.setText(this.ip);
        this.boardPath_Field.setText(this.boardPath);
        this.searchPath_Field.setText(this.searchPath);
        this.arg_Field.setText(this.arg);

    }

    /**
     * The reverse of getInitSetting: copies each widget into its field, then writes the file. When
     * a radio group has no selection, the field keeps its value. So on a fresh form instance
     * getInitSetting must run first, or an unset enum makes writeSettingFile fail.
     */
    @Override
    public void setInitSetting()
        throws IOException
    {// 設定 (String, boolean, int) ,並將其寫入檔案
        this.account = this.account_Field.getText();
        // getPassword returns a char array, which is turned into a String here so that it can be
        // stored as a property.
        this.password = new String(this.password_Field.getPassword());

        // An else-if chain, so if both buttons were somehow selected, GENERAL would win.
        if (this.roomType_General.isSelected())
        {
            this.roomType = ROOMTYPE.GENERAL;
        }
        else if (this.roomType_Contest.isSelected())
        {
            this.roomType = ROOMTYPE.CONTEST;
        }

        if (this.startMode_Open.isSelected())
        {
            this.startMode = STARTMODE.OPEN;
        }
        else if (this.startMode_Enter.isSelected())
        {
            this.startMode = STARTMODE.ENTER;
        }

        // Taken from the checkbox directly. Nothing here checks it against the room type.
        this.localServer = localServer_CheckBox.isSelected();

        if (this.midBoard_Yes.isSelected())
        {
            this.midBoard = MIDBOARD.YES;
        }
        else if (this.midBoard_No.isSelected())
        {
            this.midBoard = MIDBOARD.NO;
        }
        else if (this.midBoard_Custom.isSelected())
        {
            this.midBoard = MIDBOARD.CUSTOM;
        }

        if (this.connectMode_Socket.isSelected())
        {
            this.connectMode = CONNECTMODE.SOCKET;
        }
        else if (this.connectMode_Stdio.isSelected())
        {
            this.connectMode = CONNECTMODE.STDIO;
        }
        else if (this.connectMode_Human.isSelected())
        {
            this.connectMode = CONNECTMODE.HUMAN;
        }

        // A blank or non-numeric entry is ignored and repeatTime keeps its earlier value. For
        // example, typing 12a leaves a loaded 100 in place and writes 100.
        try
        {
            this.repeatTime = Integer.parseInt(repeatTime_Field.getText());
        }
        catch (Exception e)
        {
        }

        if (this.ContinueDealer_No.isSelected())
        {
            this.continueDealer = CONTINUEDEALER.NO;
        }
        else if (this.ContinueDealer_Yes.isSelected())
        {
            this.continueDealer = CONTINUEDEALER.YES;
        }

        if (this.FairMode_No.isSelected())
        {
            this.fairMode = FAIRMODE.NO;
        }
        else if (this.FairMode_Yes.isSelected())
        {
            this.fairMode = FAIRMODE.YES;
        }

        if (this.BotMode_End.isSelected())
        {
            this.botMode = BOTMODE.END;
        }
        else if (this.BotMode_OneStep.isSelected())
        {
            this.botMode = BOTMODE.ONESTEP;
        }

        if (this.WallUpdateRate_Game.isSelected())
        {
            this.wallUpdateRate = WALLUPDATERATE.GAME;
        }
        else if (this.WallUpdateRate_Circle.isSelected())
        {
            this.wallUpdateRate = WALLUPDATERATE.CIRCLE;
        }
        else if (this.WallUpdateRate_Fixed.isSelected())
        {
            this.wallUpdateRate = WALLUPDATERATE.FIXED;
        }
        this.wallSeed = this.WallSeed_Field.getText();
        this.setScore = this.Score_Field.getText();

        // An index of -1 (no selection), or one above 4, matches no case and leaves seat
        // unchanged.
        switch (this.Seat_ComboBox.getSelectedIndex())
        {
            case 0:
                this.seat = SEAT.RANDOM;
                break;
            case 1:
                this.seat = SEAT.EAST;
                break;
            case 2:
                this.seat = SEAT.SOUTH;
                break;
            case 3:
                this.seat = SEAT.WEST;
                break;
            case 4:
                this.seat = SEAT.NORTH;
                break;
        }
        // Requires a selected item, because toString is called on whatever getSelectedItem
        // returns.
        this.Players = Players_ComboBox.getSelectedItem().toString();
        // Same index mapping as getInitSetting. An index outside 0 to 5 keeps the current
        // timerMode.
        switch (this.timerMode_ComboBox.getSelectedIndex())
        {
            case 0:
                this.timerMode = TIMERMODE.NONE;
                break;
            case 1:
                this.timerMode = TIMERMODE.ABSOLUTE;
                break;
            case 2:
                this.timerMode = TIMERMODE.ONESTEP;
                break;
            case 3:
                this.timerMode = TIMERMODE.BYOYMI;
                break;
            case 4:
                this.timerMode = TIMERMODE.CANDIAN;
                break;
            case 5:
                this.timerMode = TIMERMODE.CUSTOM;
                break;
        }

        // These three parses work like repeatTime: bad text keeps the old value, so an empty time
        // field does not reset the value to 0.
        try
        {
            this.timeLimit = Integer.parseInt(timeLimit_Field.getText());
        }
        catch (Exception e)
        {
        }
        try
        {
            this.onePlyTime = Integer.parseInt(onePlyTime_Field.getText());
        }
        catch (Exception e)
        {
        }
        try
        {
            this.plyShare = Integer.parseInt(plyShare_Field.getText());
        }
        catch (Exception e)
        {
        }

        this.ip = this.ip_Field.getText();
        this.boardPath = this.boardPath_Field.getText();
        this.searchPath = this.searchPath_Field.getText();
        this.arg = this.arg_Field.getText();

        // Runs only after every widget has been read. If a read throws first, the file is not
        // written.
        writeSettingFile();
    }

    /**
     * Prints one line per setting through Message.printCLI. The enum fields are printed with
     * name(), so readSettingFile must have run, and localServer is printed as Yes or No.
     */
    @Override
    public void show()
    {
        Message.printCLI("Account: %s", this.account);
        Message.printCLI("Password: %s", this.password);
        Message.printCLI("RoomType: %s", this.roomType);
        Message.printCLI("Start Mode: %s", this.startMode.name());
        Message.printCLI("LocalServer: %s", this.localServer == true
            ? "Yes" : "No");
        Message.printCLI("MidBoard: %s", this.midBoard.name());
        Message.printCLI("Connect Mode: %s", this.connectMode.name());
        Message.printCLI("Repeat Time: %d", this.repeatTime);
        Message.printCLI("ContinueDealer: %s", this.continueDealer.name());
        Message.printCLI("FairMode: %s", this.fairMode.name());
        Message.printCLI("BotMode: %s", this.botMode.name());
        Message.printCLI("Wall UpdateRate: %s", this.wallUpdateRate.name());
        Message.printCLI("Wall Seed: %s", this.wallSeed);
        Message.printCLI("Base/Point: %s", this.setScore);
        Message.printCLI("Seat: %s", this.seat.name());
        Message.printCLI("Player: %s", this.Players);
        Message.printCLI("Server IP: %s", this.ip);
        Message.printCLI("Timer Mode: %s", this.timerMode.name());
        Message.printCLI("Time Limit: %d", this.timeLimit);
        Message.printCLI("One Ply Time: %d", this.onePlyTime);
        Message.printCLI("Ply Share: %d", this.plyShare);
        Message.printCLI("Board Path: %s", this.boardPath);
        Message.printCLI("Search Path: %s", this.searchPath);
        Message.printCLI("Search Arg: %s", this.arg);
    }

    /**
     * Builds the general-room console menu, one view per setting, in the order added below. Which
     * entries appear is decided now from roomType, startMode, timerMode, midBoard, connectMode and
     * localServer. Changing one of those through the menu does not add or remove entries from this
     * list until it is built again. Each action writes the file at once, logs an IOException
     * instead of throwing it, and then reports success.
     */
    @Override
    public List<AbstractView> getMenuItems(Room_SettingFile roomSetting)
    {
        List<AbstractView> r = new ArrayList<>();

        // One config shared by every view here. actionSuccessful prints its success message.
        ViewConfig viewConfig = new ViewConfig.Builder()
            .setActionSuccessfulMessage("=== Successful ===")
            .build();

        // Account
        r.add(new ActionView("*** Account ***",
            String.format("Account [%s]", this.account), viewConfig)
        {
            // The value from prompt replaces account directly and the whole file is rewritten.
            // There is no check, so an empty answer is stored as empty.
            @Override
            public void executeCustomAction()
            {
                String account = prompt("Please input new value: ",
                    String.class);
                MJ_SettingFile.this.account = account;
                try
                {
                    MJ_SettingFile.this.writeSettingFile();
                }
                catch (IOException e)
                {
                    Message.printError(ExceptionUtils.getStackTrace(e));
                }
                // Called after the catch, so it runs whether or not the write succeeded.
                actionSuccessful();
            }

            // The label passed to the constructor was formatted once, at build time. onBack
            // formats it again from the current field, so Account [old] becomes Account [new] in
            // the parent menu.
            @Override
            public void onBack()
            {
                setNameInParentMenu(String.format("Account [%s]",
                    MJ_SettingFile.this.account));
            }
        });

        // Password
        r.add(new ActionView("*** Password ***",
            String.format("Password [%s]", this.password), viewConfig)
        {
            @Override
            public void executeCustomAction()
            {
                // Same flow as Account. The parent menu label shows the stored password text.
                String password = prompt("Please input new value: ",
                    String.class);
                MJ_SettingFile.this.password = password;
                try
                {
                    MJ_SettingFile.this.writeSettingFile();
                }
                catch (IOException e)
                {
                    Message.printError(ExceptionUtils.getStackTrace(e));
                }
                actionSuccessful();
            }

            @Override
            public void onBack()
            {
                setNameInParentMenu(String.format("Password [%s]",
                    MJ_SettingFile.this.password));
            }
        });

        // Room Type
        MenuView room_type_view = new MenuView("*** Room Type ***",
            String.format("Room Type [%s]",
                StringUtils.capitalize(this.roomType.name().toLowerCase())),
            viewConfig)
        {
            // Capitalizes the lowercased name, so CONTEST is shown as Contest.
            @Override
            public void onBack()
            {
                setNameInParentMenu(String.format("Room Type [%s]",
                    StringUtils.capitalize(MJ_SettingFile.this.roomType.name()
                        .toLowerCase())));
            }
        };
        r.add(room_type_view);
        // One item per ROOMTYPE constant. Each anonymous item captures its own loop value, so type
        // inside action is that item's constant.
        for (ROOMTYPE type: ROOMTYPE.values())
        {
            room_type_view.addMenuItem(new DynActionView("",
                StringUtils.capitalize(type.name().toLowerCase()), viewConfig)
            {
                @Override
                public void action()
                {
                    MJ_SettingFile.this.roomType = type;
                    // Choosing a contest room clears localServer. This matches the form, where a
                    // local server disables the contest choice.
                    if (type == ROOMTYPE.CONTEST)
                    {
                        MJ_SettingFile.this.localServer = false;
                    }
                    try
                    {
                        MJ_SettingFile.this.writeSettingFile();
                    }
                    catch (IOException e)
                    {
                        Message.printError(ExceptionUtils.getStackTrace(e));
                    }
                    actionSuccessful();
                }
            });
        }

        // Start Mode
        if (this.roomType == ROOMTYPE.GENERAL)
        {
            // Offered only for general rooms, as are the local server entry, and for OPEN start
            // mode, the midboard, repeat time and timer entries.
            MenuView start_mode_view = new MenuView("*** Start Mode ***",
                String.format("Start Mode [%s]",
                    StringUtils
                        .capitalize(this.startMode.name().toLowerCase())),
                viewConfig)
            {
                @Override
                public void onBack()
                {
                    setNameInParentMenu(String.format("Start Mode [%s]",
                        StringUtils.capitalize(
                            MJ_SettingFile.this.startMode.name().toLowerCase())));
                }
            };
            r.add(start_mode_view);
            for (STARTMODE type: STARTMODE.values())
            {
                start_mode_view.addMenuItem(new DynActionView("",
                    StringUtils.capitalize(type.name().toLowerCase()),
                    viewConfig)
                {
                    @Override
                    public void action()
                    {
                        // Changing the start mode here does not show or hide the OPEN-only entries
                        // until the menu is built again.
                        MJ_SettingFile.this.startMode = type;
                        try
                        {
                            MJ_SettingFile.this.writeSettingFile();
                        }
                        catch (IOException e)
                        {
                            Message.printError(ExceptionUtils.getStackTrace(e));
                        }
                        actionSuccessful();
                    }
                });
            }
        }

        // Local Server
        if (this.roomType == ROOMTYPE.GENERAL)
        {
            MenuView localserver_view = new MenuView("*** LocalServer ***",
                String.format("LocalServer [%s]",
                    this.localServer == true ? "Yes" : "No"),
                viewConfig)
            {
                @Override
                public void onBack()
                {
                    setNameInParentMenu(String.format("LocalServer [%s]",
                        MJ_SettingFile.this.localServer == true ? "Yes"
                            : "No"));
                }
            };
            r.add(localserver_view);
            localserver_view.addMenuItem(new DynActionView("", "Yes",
                viewConfig)
            {
                @Override
                public void action()
                {
                    MJ_SettingFile.this.localServer = true;
                    // Keeps midBoard inside the two choices that the midboard menu offers when
                    // localServer is true.
                    if (MJ_SettingFile.this.midBoard == MIDBOARD.YES)
                    {
                        MJ_SettingFile.this.midBoard = MIDBOARD.NO;
                    }
                    try
                    {
                        MJ_SettingFile.this.writeSettingFile();
                    }
                    catch (IOException e)
                    {
                        Message.printError(ExceptionUtils.getStackTrace(e));
                    }
                    actionSuccessful();
                }
            });
            localserver_view.addMenuItem(new DynActionView("", "No",
                viewConfig)
            {
                @Override
                public void action()
                {
                    // Turning the local server off leaves midBoard unchanged. The next rebuild
                    // offers all three midboard choices again.
                    MJ_SettingFile.this.localServer = false;
                    try
                    {
                        MJ_SettingFile.this.writeSettingFile();
                    }
                    catch (IOException e)
                    {
                        Message.printError(ExceptionUtils.getStackTrace(e));
                    }
                    actionSuccessful();
                }
            });
        }

        // MidBoard
        if (this.startMode == STARTMODE.OPEN
            && this.roomType == ROOMTYPE.GENERAL)
        {
            MenuView midboard_view =
                new MenuView("*** MidBoard ***",
                    String.format("MidBoard [%s]",
                        StringUtils
                            .capitalize(this.midBoard.name().toLowerCase())),
                    viewConfig)
                {
                    @Override
                    public void onBack()
                    {
                        setNameInParentMenu(String.format("MidBoard [%s]",
                            StringUtils.capitalize(
                                MJ_SettingFile.this.midBoard.name().toLowerCase())));
                    }
                };
            r.add(midboard_view);
            // A local server cannot provide a random mid-game board
            MIDBOARD[] local_version_midboard = new MIDBOARD[]
                {MIDBOARD.NO, MIDBOARD.CUSTOM};
            // With localServer true this adds two items, No and Custom. Otherwise it adds all
            // three, in declaration order: No, Yes, Custom.
            for (MIDBOARD type : (this.localServer == true
                ? local_version_midboard : MIDBOARD.values()))
            {
                midboard_view.addMenuItem(new DynActionView("",
                    StringUtils.capitalize(type.name().toLowerCase()),
                    viewConfig)
                {
                    @Override
                    public void action()
                    {
                        MJ_SettingFile.this.midBoard = type;
                        try
                        {
                            MJ_SettingFile.this.writeSettingFile();
                        }
                        catch (IOException e)
                        {
                            Message.printError(ExceptionUtils.getStackTrace(e));
                        }
                        actionSuccessful();
                    }
                });
            }
        }

        // Connect Mode
        MenuView connect_mode_view = new MenuView("*** Connect Mode ***",
            String.format("Connect Mode [%s]",
                StringUtils
                    .capitalize(this.connectMode.name().toLowerCase())),
            viewConfig)
        {
            @Override
            public void onBack()
            {
                setNameInParentMenu(String.format("Connect Mode [%s]",
                    StringUtils.capitalize(MJ_SettingFile.this.connectMode
                        .name().toLowerCase())));
            }
        };
        r.add(connect_mode_view);
        // One item per CONNECTMODE constant: Socket, Stdio, Human.
        for (CONNECTMODE type : CONNECTMODE.values())
        {
            connect_mode_view.addMenuItem(new DynActionView("",
                StringUtils.capitalize(type.name().toLowerCase()),
                viewConfig)
            {
                @Override
                public void action()
                {
                    MJ_SettingFile.this.connectMode = type;
                    // Only HUMAN changes the room settings, by setting the board open type to
                    // REMOTE. SOCKET and STDIO leave it as it was.
                    if (type == CONNECTMODE.HUMAN)
                    {
                        roomSetting.boardOpenType =
                            Room_SettingFile.BoardOpenType.REMOTE;
                    }
                    try
                    {
                        // The room file is written first. If that throws, this class's file is not
                        // written, although connectMode has already changed in memory.
                        roomSetting.writeSettingFile();
                        MJ_SettingFile.this.writeSettingFile();
                    }
                    catch (IOException e)
                    {
                        Message.printError(ExceptionUtils.getStackTrace(e));
                    }
                    actionSuccessful();
                }
            });
        }

        // RepeatTime
        if (this.startMode == STARTMODE.OPEN
            && this.roomType == ROOMTYPE.GENERAL)
        {
            r.add(new ActionView("*** Repeat Time ***",
                String.format("Repeat Time [%d]", this.repeatTime), viewConfig)
            {
                @Override
                public void executeCustomAction()
                {
                    Integer repeatTime = prompt("Please input new value: ",
                        Integer.class);
                    // The prompted Integer is auto-unboxed into the int field.
                    MJ_SettingFile.this.repeatTime = repeatTime;
                    try
                    {
                        MJ_SettingFile.this.writeSettingFile();
                    }
                    catch (IOException e)
                    {
                        Message.printError(ExceptionUtils.getStackTrace(e));
                    }
                    actionSuccessful();
                }

                @Override
                public void onBack()
                {
                    setNameInParentMenu(String.format("Repeat Time [%d]",
                        MJ_SettingFile.this.repeatTime));
                }
            });
        }

        // Server IP
        r.add(new ActionView("*** Server IP ***",
            String.format("Server IP [%s]", this.ip), viewConfig)
        {
            @Override
            public void executeCustomAction()
            {
                // Free text, stored without any format check.
                String ip = prompt("Please input new value: ",
                    String.class);
                MJ_SettingFile.this.ip = ip;
                try
                {
                    MJ_SettingFile.this.writeSettingFile();
                }
                catch (IOException e)
                {
                    Message.printError(ExceptionUtils.getStackTrace(e));
                }
                actionSuccessful();
            }

            @Override
            public void onBack()
            {
                setNameInParentMenu(String.format("Server IP [%s]",
                    MJ_SettingFile.this.ip));
            }
        });

        // Time Mode
        if (this.startMode == STARTMODE.OPEN
            && this.roomType == ROOMTYPE.GENERAL)
        {
            // The label shows the mode and its three values, for example Timer Mode [Absolute
            // (240/0/0)] after the ABSOLUTE preset.
            MenuView timer_mode_view = new MenuView("*** Timer Mode ***",
                String.format("Timer Mode [%s (%d/%d/%d)]",
                    StringUtils
                        .capitalize(this.timerMode.name().toLowerCase()),
                    this.timeLimit, this.onePlyTime, this.plyShare),
                viewConfig)
            {
                @Override
                public void onBack()
                {
                    setNameInParentMenu(
                        String.format("Timer Mode [%s (%d/%d/%d)]",
                            StringUtils.capitalize(
                                MJ_SettingFile.this.timerMode.name().toLowerCase()),
                            MJ_SettingFile.this.timeLimit,
                            MJ_SettingFile.this.onePlyTime,
                            MJ_SettingFile.this.plyShare));
                }
            };
            r.add(timer_mode_view);
            for (TIMERMODE type: TIMERMODE.values())
            {
                timer_mode_view.addMenuItem(new DynActionView("",
                    StringUtils.capitalize(type.name().toLowerCase()),
                    viewConfig)
                {
                    @Override
                    public void action()
                    {
                        MJ_SettingFile.this.timerMode = type;
                        // Each preset sets timeLimit/onePlyTime/plyShare: NONE 0/0/0, ABSOLUTE
                        // 240/0/0, ONESTEP 0/30/1, BYOYMI 240/5/1, CANDIAN 240/30/3.
                        switch (MJ_SettingFile.this.timerMode)
                        {
                            case NONE:
                                MJ_SettingFile.this.timeLimit = 0;
                                MJ_SettingFile.this.onePlyTime = 0;
                                MJ_SettingFile.this.plyShare = 0;
                                break;

                            case ABSOLUTE:
                                MJ_SettingFile.this.timeLimit = 240;
                                MJ_SettingFile.this.onePlyTime = 0;
                                MJ_SettingFile.this.plyShare = 0;
                                break;

                            case ONESTEP:
                                MJ_SettingFile.this.timeLimit = 0;
                                MJ_SettingFile.this.onePlyTime = 30;
                                MJ_SettingFile.this.plyShare = 1;
                                break;

                            case BYOYMI:
                                MJ_SettingFile.this.timeLimit = 240;
                                MJ_SettingFile.this.onePlyTime = 5;
                                MJ_SettingFile.this.plyShare = 1;
                                break;

                            case CANDIAN:
                                MJ_SettingFile.this.timeLimit = 240;
                                MJ_SettingFile.this.onePlyTime = 30;
                                MJ_SettingFile.this.plyShare = 3;
                                break;

                            // CUSTOM keeps the current three values. They can then be edited
                            // through the entries below, which only appear when the menu is
                            // rebuilt with timerMode CUSTOM.
                            default:
                                break;
                        }
                        try
                        {
                            MJ_SettingFile.this.writeSettingFile();
                        }
                        catch (IOException e)
                        {
                            Message.printError(ExceptionUtils.getStackTrace(e));
                        }
                        actionSuccessful();
                    }
                });
            }
        }

        // Time Limit
        if (this.startMode == STARTMODE.OPEN
            && this.timerMode == TIMERMODE.CUSTOM
            && this.roomType == ROOMTYPE.GENERAL)
        {
            // This entry and the next two require OPEN start mode, CUSTOM timer mode and a general
            // room, all checked when the menu is built.
            r.add(new ActionView("*** Time Limit ***",
                String.format("Time Limit [%d]", this.timeLimit),
                viewConfig)
            {
                @Override
                public void executeCustomAction()
                {
                    Integer timelimit =
                        prompt("Please input new value: ", Integer.class);
                    // Sets only timeLimit. timerMode stays CUSTOM, so no preset overwrites the
                    // value.
                    MJ_SettingFile.this.timeLimit = timelimit;
                    try
                    {
                        MJ_SettingFile.this.writeSettingFile();
                    }
                    catch (IOException e)
                    {
                        Message.printError(ExceptionUtils.getStackTrace(e));
                    }
                    actionSuccessful();
                }

                @Override
                public void onBack()
                {
                    setNameInParentMenu(String.format("Time Limit [%d]",
                        MJ_SettingFile.this.timeLimit));
                }
            });
        }

        // One Ply Time
        if (this.startMode == STARTMODE.OPEN
            && this.timerMode == TIMERMODE.CUSTOM
            && this.roomType == ROOMTYPE.GENERAL)
        {
            r.add(new ActionView("*** One Ply Time ***",
                String.format("One Ply Time [%d]", this.onePlyTime),
                viewConfig)
            {
                @Override
                public void executeCustomAction()
                {
                    Integer oneplytime =
                        prompt("Please input new value: ", Integer.class);
                    MJ_SettingFile.this.onePlyTime = oneplytime;
                    try
                    {
                        MJ_SettingFile.this.writeSettingFile();
                    }
                    catch (IOException e)
                    {
                        Message.printError(ExceptionUtils.getStackTrace(e));
                    }
                    actionSuccessful();
                }

                @Override
                public void onBack()
                {
                    setNameInParentMenu(String.format("One Ply Time [%d]",
                        MJ_SettingFile.this.onePlyTime));
                }
            });
        }

        // Ply Share
        if (this.startMode == STARTMODE.OPEN
            && this.timerMode == TIMERMODE.CUSTOM
            && this.roomType == ROOMTYPE.GENERAL)
        {
            r.add(new ActionView("*** Ply Share ***",
                String.format("Ply Share [%d]", this.plyShare),
                viewConfig)
            {
                @Override
                public void executeCustomAction()
                {
                    Integer plyshare =
                        prompt("Please input new value: ", Integer.class);
                    MJ_SettingFile.this.plyShare = plyshare;
                    try
                    {
                        MJ_SettingFile.this.writeSettingFile();
                    }
                    catch (IOException e)
                    {
                        Message.printError(ExceptionUtils.getStackTrace(e));
                    }
                    actionSuccessful();
                }

                @Override
                public void onBack()
                {
                    setNameInParentMenu(String.format("Ply Share [%d]",
                        MJ_SettingFile.this.plyShare));
                }
            });
        }

        // Board Path
        if (this.startMode == STARTMODE.OPEN
            && this.midBoard == MIDBOARD.CUSTOM
            && this.roomType == ROOMTYPE.GENERAL)
        {
            // Shown only when midBoard was CUSTOM at build time. The path is stored as typed, with
            // no check that the file exists.
            r.add(new ActionView("*** Board Path ***",
                String.format("Board Path [%s]", this.boardPath),
                viewConfig)
            {
                @Override
                public void executeCustomAction()
                {
                    String baordpath =
                        prompt("Please input new value: ", String.class);
                    MJ_SettingFile.this.boardPath = baordpath;
                    try
                    {
                        MJ_SettingFile.this.writeSettingFile();
                    }
                    catch (IOException e)
                    {
                        Message.printError(ExceptionUtils.getStackTrace(e));
                    }
                    actionSuccessful();
                }

                @Override
                public void onBack()
                {
                    setNameInParentMenu(String.format("Board Path [%s]",
                        MJ_SettingFile.this.boardPath));
                }
            });
        }

        // Search Path
        if (this.connectMode != CONNECTMODE.HUMAN)
        {
            // Hidden for HUMAN, matching the disabled search widgets on the form.
            r.add(new ActionView("*** Search Path ***",
                String.format("Search Path [%s]", this.searchPath),
                viewConfig)
            {
                @Override
                public void executeCustomAction()
                {
                    String searchpath =
                        prompt("Please input new value: ", String.class);
                    MJ_SettingFile.this.searchPath = searchpath;
                    try
                    {
                        MJ_SettingFile.this.writeSettingFile();
                    }
                    catch (IOException e)
                    {
                        Message.printError(ExceptionUtils.getStackTrace(e));
                    }
                    actionSuccessful();
                }

                @Override
                public void onBack()
                {
                    setNameInParentMenu(String.format("Search Path [%s]",
                        MJ_SettingFile.this.searchPath));
                }
            });
        }

        // Search Argument
        if (this.connectMode != CONNECTMODE.HUMAN)
        {
            // Hidden for HUMAN, like the search path entry.
            r.add(new ActionView("*** Search Arg ***",
                String.format("Search Arg [%s]", this.arg),
                viewConfig)
            {
                @Override
                public void executeCustomAction()
                {
                    String arg =
                        prompt("Please input new value: ", String.class);
                    MJ_SettingFile.this.arg = arg;
                    try
                    {
                        MJ_SettingFile.this.writeSettingFile();
                    }
                    catch (IOException e)
                    {
                        Message.printError(ExceptionUtils.getStackTrace(e));
                    }
                    actionSuccessful();
                }

                @Override
                public void onBack()
                {
                    setNameInParentMenu(String.format("Search Arg [%s]",
                        MJ_SettingFile.this.arg));
                }
            });
        }

        // Entries that are always present: Account, Password, Room Type, Connect Mode and Server
        // IP. The rest depend on the state checked above.
        return r;
    }

    /**
     * Builds the shorter contest menu with two entries, Connect Mode and Search Path. The connect
     * mode items behave exactly like those in getMenuItems, including the REMOTE board open type
     * for HUMAN. Search Path is offered here whatever the connect mode, unlike the general menu.
     */
    @Override
    public List<AbstractView> getContestMenuItems(Room_SettingFile roomSetting)
    {
        List<AbstractView> r = new ArrayList<>();

        ViewConfig viewConfig = new ViewConfig.Builder()
            .setActionSuccessfulMessage("=== Successful ===")
            .build();

        // Connect Mode
        MenuView connect_mode_view = new MenuView("*** Connect Mode ***",
            String.format("Connect Mode [%s]",
                StringUtils
                    .capitalize(this.connectMode.name().toLowerCase())),
            viewConfig)
        {
            @Override
            public void onBack()
            {
                setNameInParentMenu(String.format("Connect Mode [%s]",
                    StringUtils.capitalize(MJ_SettingFile.this.connectMode
                        .name().toLowerCase())));
            }
        };
        r.add(connect_mode_view);
        for (CONNECTMODE type : CONNECTMODE.values())
        {
            connect_mode_view.addMenuItem(new DynActionView("",
                StringUtils.capitalize(type.name().toLowerCase()),
                viewConfig)
            {
                @Override
                public void action()
                {
                    // Set before either file is written, so a failed room-settings write still
                    // leaves the new mode in memory.
                    MJ_SettingFile.this.connectMode = type;
                    if (type == CONNECTMODE.HUMAN)
                    {
                        roomSetting.boardOpenType =
                            Room_SettingFile.BoardOpenType.REMOTE;
                    }
                    try
                    {
                        roomSetting.writeSettingFile();
                        MJ_SettingFile.this.writeSettingFile();
                    }
                    catch (IOException e)
                    {
                        Message.printError(ExceptionUtils.getStackTrace(e));
                    }
                    actionSuccessful();
                }
            });
        }

        // Search Path
        r.add(new ActionView("*** Search Path ***",
            String.format("Search Path [%s]", this.searchPath),
            viewConfig)
        {
            @Override
            public void executeCustomAction()
            {
                // Stored as typed and written at once, like the general menu's Search Path entry.
                String searchpath =
                    prompt("Please input new value: ", String.class);
                MJ_SettingFile.this.searchPath = searchpath;
                try
                {
                    MJ_SettingFile.this.writeSettingFile();
                }
                catch (IOException e)
                {
                    Message.printError(ExceptionUtils.getStackTrace(e));
                }
                actionSuccessful();
            }

            @Override
            public void onBack()
            {
                setNameInParentMenu(String.format("Search Path [%s]",
                    MJ_SettingFile.this.searchPath));
            }
        });

        // Always two entries, in the order Connect Mode then Search Path.
        return r;
    }
}
