/*
 * Builds the contest settings for an external AI program: under the inherited content it adds a
 * row with a connection-mode drop-down, a row with a path field and a file-picker button, and a
 * row with an argument field. Each of these controls writes straight into the MJ_SettingFile
 * passed to the constructor, so that object tracks the screen without a separate save step. The
 * constructor fills the controls from that same object only at its end, after every listener is
 * attached. enableComponent locks or unlocks the four inputs as a group.
 */
package mj;

import client.Contest;
import client.I18n;
import client.ProgramPath;
import client.Room;
import client.Room_SettingFile;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class MJ_Contest extends Contest
{
    /**
     * Each edit copies the text into setting.searchPath, and the file chooser uses this text to
     * decide which folder to open first.
     */
    private JTextField Search_Field;
    private JTextField Search_Arg_Field;
    private JButton Search_Button;
    private JPanel Protocol_Panel;
    private JLabel Protocol_Label;
    /**
     * Holds every CONNECTMODE constant in declaration order, and its selection is copied into
     * setting.connectMode.
     */
    private JComboBox<MJ_SettingFile.CONNECTMODE> Protocol_ComboBox;

    MJ_Contest(MJ_SettingFile setting, Room room, Room_SettingFile roomSetting)
    {
        super(room, roomSetting);

        // Reuses the GridBagLayout that the superclass content pane already has and redefines it
        // as one stretching column. Row 0 has weight 1.0 and takes all spare height, while the
        // later rows have weight 0 and keep their fixed heights (40 pixels for the protocol and
        // path rows). The cast throws ClassCastException if the content pane uses any other
        // layout.
        GridBagLayout gridBagLayout = (GridBagLayout) getContentPane().getLayout();
        gridBagLayout.columnWidths = new int[] {};
        gridBagLayout.columnWeights = new double[] { 1.0 };
        gridBagLayout.rowWeights = new double[] { 1.0, 0.0, 0.0, 0.0, 0.0, 0.0 };
        gridBagLayout.rowHeights = new int[] { 0, 40, 40, 10, 28, 10 };

        Protocol_Panel = new JPanel();
        // The 10-pixel rigid areas pad both ends of each row and separate the label, the input and
        // the button.
        Protocol_Panel.add(Box.createRigidArea(new Dimension(10, 0)));
        GridBagConstraints gbc_Protocol_Panel = new GridBagConstraints();
        gbc_Protocol_Panel.insets = new Insets(0, 0, 5, 0);
        gbc_Protocol_Panel.fill = GridBagConstraints.BOTH;
        gbc_Protocol_Panel.gridx = 0;
        gbc_Protocol_Panel.gridy = 1;
        getContentPane().add(Protocol_Panel, gbc_Protocol_Panel);
        Protocol_Panel.setLayout(new BoxLayout(Protocol_Panel, BoxLayout.X_AXIS));

        Protocol_Label = new JLabel(I18n.t("mj.protocol"));
        Protocol_Label.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 17));
        Protocol_Panel.add(Protocol_Label);

        Protocol_Panel.add(Box.createRigidArea(new Dimension(10, 0)));

        Protocol_ComboBox = new JComboBox<>();
        Protocol_ComboBox.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 17));
        for (MJ_SettingFile.CONNECTMODE mode : MJ_SettingFile.CONNECTMODE.values())
        {
            Protocol_ComboBox.addItem(mode);
        }
        // The listener is attached only after the items are added, so filling the box does not
        // overwrite setting.connectMode with the first mode.
        Protocol_ComboBox.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                setting.connectMode = (MJ_SettingFile.CONNECTMODE) Protocol_ComboBox.getSelectedItem();
            }
        });
        Protocol_Panel.add(Protocol_ComboBox);

        Protocol_Panel.add(Box.createRigidArea(new Dimension(10, 0)));

        JPanel Search_Panel = new JPanel();
        Search_Panel.add(Box.createRigidArea(new Dimension(10, 0)));
        GridBagConstraints gbc_Search_Panel = new GridBagConstraints();
        gbc_Search_Panel.insets = new Insets(0, 0, 5, 0);
        gbc_Search_Panel.fill = GridBagConstraints.BOTH;
        gbc_Search_Panel.gridx = 0;
        gbc_Search_Panel.gridy = 2;
        getContentPane().add(Search_Panel, gbc_Search_Panel);
        Search_Panel.setLayout(new BoxLayout(Search_Panel, BoxLayout.X_AXIS));

        JLabel AI_Path_Label = new JLabel("AI Path   ");
        AI_Path_Label.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 17));
        Search_Panel.add(AI_Path_Label);

        Search_Panel.add(Box.createRigidArea(new Dimension(10, 0)));

        Search_Field = new JTextField();
        Search_Field.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 16));
        // All three callbacks copy the whole text, so typing, deleting, pasting and setText all
        // leave setting.searchPath equal to the field.
        Search_Field.getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void changedUpdate(DocumentEvent e) {
                setting.searchPath = Search_Field.getText();
            }

            @Override
            public void insertUpdate(javax.swing.event.DocumentEvent e) {
                setting.searchPath = Search_Field.getText();
            }

            @Override
            public void removeUpdate(javax.swing.event.DocumentEvent e) {
                setting.searchPath = Search_Field.getText();
            }
        });
        Search_Panel.add(Search_Field);

        Search_Panel.add(Box.createRigidArea(new Dimension(10, 0)));

        Search_Button = new JButton(I18n.t("mj.choose"));
        Search_Button.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 17));
        Search_Button.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                JFileChooser jfc = new JFileChooser();
                // If the text names an existing file, the chooser opens in that file's folder, so
                // "/home/u/ai/bot" opens in "/home/u/ai". Otherwise, including for empty text or a
                // folder, it opens the Search folder under the program path.
                File f = new File(Search_Field.getText());
                if (f.isFile())
                    jfc.setCurrentDirectory(f.getAbsoluteFile().getParentFile());
                else
                    jfc.setCurrentDirectory(new File(String.format("%s%sSearch", ProgramPath.getProgramPath(), File.separator)));
                // Leaves only the accept-all filter, so any file type can be picked.
                jfc.resetChoosableFileFilters();
                // Opens a modal dialog over room, using the translated choose text as the approve
                // button. Cancelling or closing the dialog leaves both the field and the setting
                // unchanged.
                int selectValue = jfc.showDialog(room, I18n.t("mj.choose"));
                if (selectValue == JFileChooser.APPROVE_OPTION)
                {
                    File fl = jfc.getSelectedFile();
                    // setText already updates setting.searchPath through the document listener,
                    // and the next line assigns the same value again.
                    Search_Field.setText(fl.getAbsolutePath());
                    setting.searchPath = fl.getAbsolutePath();
                }
            }
        });

        Search_Panel.add(Search_Button);

        Search_Panel.add(Box.createRigidArea(new Dimension(10, 0)));

        JPanel Search_Arg_Panel = new JPanel();
        Search_Arg_Panel.add(Box.createRigidArea(new Dimension(10, 0)));
        GridBagConstraints gbc_Search_Arg_Panel = new GridBagConstraints();
        gbc_Search_Arg_Panel.insets = new Insets(0, 0, 5, 0);
        gbc_Search_Arg_Panel.fill = GridBagConstraints.BOTH;
        gbc_Search_Arg_Panel.gridx = 0;
        gbc_Search_Arg_Panel.gridy = 3;
        getContentPane().add(Search_Arg_Panel, gbc_Search_Arg_Panel);
        Search_Arg_Panel.setLayout(new BoxLayout(Search_Arg_Panel, BoxLayout.X_AXIS));

        JLabel AI_Arg_Label = new JLabel("AI Arg    ");
        AI_Arg_Label.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 17));
        Search_Arg_Panel.add(AI_Arg_Label);

        Search_Arg_Panel.add(Box.createRigidArea(new Dimension(10, 0)));

        Search_Arg_Field = new JTextField();
        Search_Arg_Field.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 16));
        // This mirrors the path field: every change to the document copies the full text into
        // setting.arg.
        Search_Arg_Field.getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void changedUpdate(DocumentEvent e) {
                setting.arg = Search_Arg_Field.getText();
            }

            @Override
            public void insertUpdate(javax.swing.event.DocumentEvent e) {
                setting.arg = Search_Arg_Field.getText();
            }

            @Override
            public void removeUpdate(javax.swing.event.DocumentEvent e) {
                setting.arg = Search_Arg_Field.getText();
            }
        });
        Search_Arg_Panel.add(Search_Arg_Field);

        Search_Arg_Panel.add(Box.createRigidArea(new Dimension(10, 0)));

        GridBagConstraints gbc_glue_1 = new GridBagConstraints();
        gbc_glue_1.insets = new Insets(0, 0, 5, 0);
        gbc_glue_1.gridx = 0;
        gbc_glue_1.gridy = 3;
        getContentPane().add(Box.createGlue(), gbc_glue_1);

        GridBagConstraints gbc_glue = new GridBagConstraints();
        gbc_glue.gridx = 0;
        gbc_glue.gridy = 5;
        getContentPane().add(Box.createGlue(), gbc_glue);

        // These run after the listeners are attached, so loading the stored values also passes
        // through them and writes the same values back. JComboBox.setSelectedItem fires an action
        // event even when the item is already selected.
        Search_Field.setText(setting.searchPath);
        Search_Arg_Field.setText(setting.arg);
        Protocol_ComboBox.setSelectedItem(setting.connectMode);
    }

    @Override
    protected void enableComponent(boolean state) {
        Search_Field.setEnabled(state);
        Search_Button.setEnabled(state);
        Search_Arg_Field.setEnabled(state);
        Protocol_ComboBox.setEnabled(state);
    }
}
