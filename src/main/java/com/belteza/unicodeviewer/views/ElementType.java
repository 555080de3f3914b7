/*
 * Links each string key used for page elements to a single RowBuilder that renders that kind of
 * element. There are rows and layouts, fifty heading styles, fifty text styles, an image, ten
 * bullet lists, a page number, ten horizontal lines and ten vertical lines. Each constant creates
 * its builder once, when the enum class initializes, so every lookup of a key returns that same
 * instance. Callers pass a key to rendererFor, which scans the constants in declaration order and
 * returns the matching builder or null.
 */
package com.belteza.unicodeviewer.views;

import com.belteza.unicodeviewer.blocks.HeadingBlock24;
import com.belteza.unicodeviewer.blocks.HeadingBlock25;
import com.belteza.unicodeviewer.blocks.HeadingBlock26;
import com.belteza.unicodeviewer.blocks.HeadingBlock27;
import com.belteza.unicodeviewer.blocks.HeadingBlock28;
import com.belteza.unicodeviewer.blocks.HeadingBlock29;
import com.belteza.unicodeviewer.blocks.HeadingBlock2;
import com.belteza.unicodeviewer.blocks.HeadingBlock30;
import com.belteza.unicodeviewer.blocks.HeadingBlock31;
import com.belteza.unicodeviewer.blocks.HeadingBlock32;
import com.belteza.unicodeviewer.blocks.HeadingBlock33;
import com.belteza.unicodeviewer.blocks.HeadingBlock34;
import com.belteza.unicodeviewer.blocks.HeadingBlock35;
import com.belteza.unicodeviewer.blocks.HeadingBlock36;
import com.belteza.unicodeviewer.blocks.HeadingBlock37;
import com.belteza.unicodeviewer.blocks.HeadingBlock38;
import com.belteza.unicodeviewer.blocks.HeadingBlock1;
import com.belteza.unicodeviewer.blocks.HeadingBlock10;
import com.belteza.unicodeviewer.blocks.HeadingBlock11;
import com.belteza.unicodeviewer.blocks.HeadingBlock12;
import com.belteza.unicodeviewer.blocks.HeadingBlock13;
import com.belteza.unicodeviewer.blocks.HeadingBlock14;
import com.belteza.unicodeviewer.blocks.HeadingBlock15;
import com.belteza.unicodeviewer.blocks.HeadingBlock16;
import com.belteza.unicodeviewer.blocks.HeadingBlock17;
import com.belteza.unicodeviewer.blocks.HeadingBlock18;
import com.belteza.unicodeviewer.blocks.HeadingBlock19;
import com.belteza.unicodeviewer.blocks.HeadingBlock20;
import com.belteza.unicodeviewer.blocks.HeadingBlock21;
import com.belteza.unicodeviewer.blocks.HeadingBlock22;
import com.belteza.unicodeviewer.blocks.HeadingBlock23;
import com.belteza.unicodeviewer.blocks.HeadingBlock3;
import com.belteza.unicodeviewer.blocks.HeadingBlock39;
import com.belteza.unicodeviewer.blocks.HeadingBlock4;
import com.belteza.unicodeviewer.blocks.HeadingBlock40;
import com.belteza.unicodeviewer.blocks.HeadingBlock41;
import com.belteza.unicodeviewer.blocks.HeadingBlock42;
import com.belteza.unicodeviewer.blocks.HeadingBlock43;
import com.belteza.unicodeviewer.blocks.HeadingBlock44;
import com.belteza.unicodeviewer.blocks.HeadingBlock45;
import com.belteza.unicodeviewer.blocks.HeadingBlock46;
import com.belteza.unicodeviewer.blocks.HeadingBlock47;
import com.belteza.unicodeviewer.blocks.HeadingBlock48;
import com.belteza.unicodeviewer.blocks.HeadingBlock49;
import com.belteza.unicodeviewer.blocks.HeadingBlock5;
import com.belteza.unicodeviewer.blocks.HeadingBlock50;
import com.belteza.unicodeviewer.blocks.HeadingBlock6;
import com.belteza.unicodeviewer.blocks.HeadingBlock7;
import com.belteza.unicodeviewer.blocks.HeadingBlock8;
import com.belteza.unicodeviewer.blocks.HeadingBlock9;
import com.belteza.unicodeviewer.blocks.ImageBlock;
import com.belteza.unicodeviewer.blocks.LayoutBlock;
import com.belteza.unicodeviewer.blocks.RowBuilder;
import com.belteza.unicodeviewer.blocks.RowFlexBlock;
import com.belteza.unicodeviewer.blocks.RowLinearBlock;
import com.belteza.unicodeviewer.blocks.RowRelativeBlock;
import com.belteza.unicodeviewer.blocks.Text17Binder;
import com.belteza.unicodeviewer.blocks.Text18Binder;
import com.belteza.unicodeviewer.blocks.Text20Binder;
import com.belteza.unicodeviewer.blocks.Text19Binder;
import com.belteza.unicodeviewer.blocks.Text1Binder;
import com.belteza.unicodeviewer.blocks.Text21Binder;
import com.belteza.unicodeviewer.blocks.Text22Binder;
import com.belteza.unicodeviewer.blocks.Text23Binder;
import com.belteza.unicodeviewer.blocks.Text24Binder;
import com.belteza.unicodeviewer.blocks.Text25Binder;
import com.belteza.unicodeviewer.blocks.Text26Binder;
import com.belteza.unicodeviewer.blocks.Text27Binder;
import com.belteza.unicodeviewer.blocks.Text28Binder;
import com.belteza.unicodeviewer.blocks.Text29Binder;
import com.belteza.unicodeviewer.blocks.Text2Binder;
import com.belteza.unicodeviewer.blocks.Text30Binder;
import com.belteza.unicodeviewer.blocks.Text31Binder;
import com.belteza.unicodeviewer.blocks.Text32Binder;
import com.belteza.unicodeviewer.blocks.Text33Binder;
import com.belteza.unicodeviewer.blocks.Text34Binder;
import com.belteza.unicodeviewer.blocks.Text35Binder;
import com.belteza.unicodeviewer.blocks.Text36Binder;
import com.belteza.unicodeviewer.blocks.Text37Binder;
import com.belteza.unicodeviewer.blocks.Text38Binder;
import com.belteza.unicodeviewer.blocks.Text39Binder;
import com.belteza.unicodeviewer.blocks.Text3Binder;
import com.belteza.unicodeviewer.blocks.Text40Binder;
import com.belteza.unicodeviewer.blocks.Text41Binder;
import com.belteza.unicodeviewer.blocks.Text42Binder;
import com.belteza.unicodeviewer.blocks.Text43Binder;
import com.belteza.unicodeviewer.blocks.Text44Binder;
import com.belteza.unicodeviewer.blocks.Text45Binder;
import com.belteza.unicodeviewer.blocks.Text46Binder;
import com.belteza.unicodeviewer.blocks.Text47Binder;
import com.belteza.unicodeviewer.blocks.Text48Binder;
import com.belteza.unicodeviewer.blocks.Text49Binder;
import com.belteza.unicodeviewer.blocks.Text4Binder;
import com.belteza.unicodeviewer.blocks.Text50Binder;
import com.belteza.unicodeviewer.blocks.Text5Binder;
import com.belteza.unicodeviewer.blocks.Text6Binder;
import com.belteza.unicodeviewer.blocks.Text7Binder;
import com.belteza.unicodeviewer.blocks.Text8Binder;
import com.belteza.unicodeviewer.blocks.Text9Binder;
import com.belteza.unicodeviewer.blocks.Text10Binder;
import com.belteza.unicodeviewer.blocks.Text11Binder;
import com.belteza.unicodeviewer.blocks.Text12Binder;
import com.belteza.unicodeviewer.blocks.Text13Binder;
import com.belteza.unicodeviewer.blocks.Text14Binder;
import com.belteza.unicodeviewer.blocks.Text15Binder;
import com.belteza.unicodeviewer.blocks.Text16Binder;
import com.belteza.unicodeviewer.blocks.BulletListBlock2;
import com.belteza.unicodeviewer.blocks.BulletListBlock1;
import com.belteza.unicodeviewer.blocks.BulletListBlock10;
import com.belteza.unicodeviewer.blocks.BulletListBlock3;
import com.belteza.unicodeviewer.blocks.BulletListBlock4;
import com.belteza.unicodeviewer.blocks.BulletListBlock5;
import com.belteza.unicodeviewer.blocks.BulletListBlock6;
import com.belteza.unicodeviewer.blocks.BulletListBlock7;
import com.belteza.unicodeviewer.blocks.BulletListBlock8;
import com.belteza.unicodeviewer.blocks.BulletListBlock9;
import com.belteza.unicodeviewer.blocks.EmptyBlock;
import com.belteza.unicodeviewer.blocks.DividerBlock1;
import com.belteza.unicodeviewer.blocks.DividerBlock2;
import com.belteza.unicodeviewer.blocks.DividerBlock3;
import com.belteza.unicodeviewer.blocks.DividerBlock4;
import com.belteza.unicodeviewer.blocks.DividerBlock5;
import com.belteza.unicodeviewer.blocks.DividerBlock6;
import com.belteza.unicodeviewer.blocks.DividerBlock7;
import com.belteza.unicodeviewer.blocks.DividerBlock8;
import com.belteza.unicodeviewer.blocks.DividerBlock9;
import com.belteza.unicodeviewer.blocks.DividerBlock10;
import com.belteza.unicodeviewer.blocks.VerticalLineBlock1;
import com.belteza.unicodeviewer.blocks.VerticalLineBlock2;
import com.belteza.unicodeviewer.blocks.VerticalLineBlock3;
import com.belteza.unicodeviewer.blocks.VerticalLineBlock4;
import com.belteza.unicodeviewer.blocks.VerticalLineBlock5;
import com.belteza.unicodeviewer.blocks.VerticalLineBlock6;
import com.belteza.unicodeviewer.blocks.VerticalLineBlock7;
import com.belteza.unicodeviewer.blocks.VerticalLineBlock8;
import com.belteza.unicodeviewer.blocks.VerticalLineBlock9;
import com.belteza.unicodeviewer.blocks.VerticalLineBlock10;

/**
 * Holds 136 constants. Each key string is spelled exactly like its constant name, so a constant's
 * key and name() agree.
 */
public enum  ElementType {
    /**
     * The first four keys choose container builders: relative, linear and flex rows, and a general
     * layout.
     */
    ROW_RELATIVE("ROW_RELATIVE",new RowRelativeBlock()),
    ROW_LINEAR("ROW_LINEAR",new RowLinearBlock()),
    ROW_FLEX("ROW_FLEX",new RowFlexBlock()),
    LAYOUT("LAYOUT",new LayoutBlock()),

    /**
     * Each HEADING_n key maps to the HeadingBlock class with the same number n, from 1 to 50.
     */
    HEADING_1("HEADING_1",new HeadingBlock1()),
    HEADING_2("HEADING_2",new HeadingBlock2()),
    HEADING_3("HEADING_3",new HeadingBlock3()),
    HEADING_4("HEADING_4",new HeadingBlock4()),
    HEADING_5("HEADING_5",new HeadingBlock5()),
    HEADING_6("HEADING_6",new HeadingBlock6()),
    HEADING_7("HEADING_7",new HeadingBlock7()),
    HEADING_8("HEADING_8",new HeadingBlock8()),
    HEADING_9("HEADING_9",new HeadingBlock9()),
    HEADING_10("HEADING_10",new HeadingBlock10()),
    HEADING_11("HEADING_11",new HeadingBlock11()),
    HEADING_12("HEADING_12",new HeadingBlock12()),
    HEADING_13("HEADING_13",new HeadingBlock13()),
    HEADING_14("HEADING_14",new HeadingBlock14()),
    HEADING_15("HEADING_15",new HeadingBlock15()),
    HEADING_16("HEADING_16",new HeadingBlock16()),
    HEADING_17("HEADING_17",new HeadingBlock17()),
    HEADING_18("HEADING_18",new HeadingBlock18()),
    HEADING_19("HEADING_19",new HeadingBlock19()),
    HEADING_20("HEADING_20",new HeadingBlock20()),
    HEADING_21("HEADING_21",new HeadingBlock21()),
    HEADING_22("HEADING_22",new HeadingBlock22()),
    HEADING_23("HEADING_23",new HeadingBlock23()),
    HEADING_24("HEADING_24",new HeadingBlock24()),
    HEADING_25("HEADING_25",new HeadingBlock25()),
    HEADING_26("HEADING_26",new HeadingBlock26()),
    HEADING_27("HEADING_27",new HeadingBlock27()),
    HEADING_28("HEADING_28",new HeadingBlock28()),
    HEADING_29("HEADING_29",new HeadingBlock29()),
    HEADING_30("HEADING_30",new HeadingBlock30()),
    HEADING_31("HEADING_31",new HeadingBlock31()),
    HEADING_32("HEADING_32",new HeadingBlock32()),
    HEADING_33("HEADING_33",new HeadingBlock33()),
    HEADING_34("HEADING_34",new HeadingBlock34()),
    HEADING_35("HEADING_35",new HeadingBlock35()),
    HEADING_36("HEADING_36",new HeadingBlock36()),
    HEADING_37("HEADING_37",new HeadingBlock37()),
    HEADING_38("HEADING_38",new HeadingBlock38()),
    HEADING_39("HEADING_39",new HeadingBlock39()),
    HEADING_40("HEADING_40",new HeadingBlock40()),
    HEADING_41("HEADING_41",new HeadingBlock41()),
    HEADING_42("HEADING_42",new HeadingBlock42()),
    HEADING_43("HEADING_43",new HeadingBlock43()),
    HEADING_44("HEADING_44",new HeadingBlock44()),
    HEADING_45("HEADING_45",new HeadingBlock45()),
    HEADING_46("HEADING_46",new HeadingBlock46()),
    HEADING_47("HEADING_47",new HeadingBlock47()),
    HEADING_48("HEADING_48",new HeadingBlock48()),
    HEADING_49("HEADING_49",new HeadingBlock49()),
    HEADING_50("HEADING_50",new HeadingBlock50()),

    /**
     * Each TEXT_n key maps to the TextnBinder class with the same n, from 1 to 50. These are
     * binder classes, unlike the HeadingBlock classes above, but all are stored as RowBuilder.
     */
    TEXT_1("TEXT_1",new Text1Binder()),
    TEXT_2("TEXT_2",new Text2Binder()),
    TEXT_3("TEXT_3",new Text3Binder()),
    TEXT_4("TEXT_4",new Text4Binder()),
    TEXT_5("TEXT_5",new Text5Binder()),
    TEXT_6("TEXT_6",new Text6Binder()),
    TEXT_7("TEXT_7",new Text7Binder()),
    TEXT_8("TEXT_8",new Text8Binder()),
    TEXT_9("TEXT_9",new Text9Binder()),
    TEXT_10("TEXT_10",new Text10Binder()),
    TEXT_11("TEXT_11",new Text11Binder()),
    TEXT_12("TEXT_12",new Text12Binder()),
    TEXT_13("TEXT_13",new Text13Binder()),
    TEXT_14("TEXT_14",new Text14Binder()),
    TEXT_15("TEXT_15",new Text15Binder()),
    TEXT_16("TEXT_16",new Text16Binder()),
    TEXT_17("TEXT_17",new Text17Binder()),
    TEXT_18("TEXT_18",new Text18Binder()),
    TEXT_19("TEXT_19",new Text19Binder()),
    TEXT_20("TEXT_20",new Text20Binder()),
    TEXT_21("TEXT_21",new Text21Binder()),
    TEXT_22("TEXT_22",new Text22Binder()),
    TEXT_23("TEXT_23",new Text23Binder()),
    TEXT_24("TEXT_24",new Text24Binder()),
    TEXT_25("TEXT_25",new Text25Binder()),
    TEXT_26("TEXT_26",new Text26Binder()),
    TEXT_27("TEXT_27",new Text27Binder()),
    TEXT_28("TEXT_28",new Text28Binder()),
    TEXT_29("TEXT_29",new Text29Binder()),
    TEXT_30("TEXT_30",new Text30Binder()),
    TEXT_31("TEXT_31",new Text31Binder()),
    TEXT_32("TEXT_32",new Text32Binder()),
    TEXT_33("TEXT_33",new Text33Binder()),
    TEXT_34("TEXT_34",new Text34Binder()),
    TEXT_35("TEXT_35",new Text35Binder()),
    TEXT_36("TEXT_36",new Text36Binder()),
    TEXT_37("TEXT_37",new Text37Binder()),
    TEXT_38("TEXT_38",new Text38Binder()),
    TEXT_39("TEXT_39",new Text39Binder()),
    TEXT_40("TEXT_40",new Text40Binder()),
    TEXT_41("TEXT_41",new Text41Binder()),
    TEXT_42("TEXT_42",new Text42Binder()),
    TEXT_43("TEXT_43",new Text43Binder()),
    TEXT_44("TEXT_44",new Text44Binder()),
    TEXT_45("TEXT_45",new Text45Binder()),
    TEXT_46("TEXT_46",new Text46Binder()),
    TEXT_47("TEXT_47",new Text47Binder()),
    TEXT_48("TEXT_48",new Text48Binder()),
    TEXT_49("TEXT_49",new Text49Binder()),
    TEXT_50("TEXT_50",new Text50Binder()),

    /**
     * The only image key, backed by one shared ImageBlock.
     */
    IMAGE("IMAGE",new ImageBlock()),

    /**
     * Each BULLET_n key maps to BulletListBlockn, from 1 to 10.
     */
    BULLET_1("BULLET_1",new BulletListBlock1()),
    BULLET_2("BULLET_2",new BulletListBlock2()),
    BULLET_3("BULLET_3",new BulletListBlock3()),
    BULLET_4("BULLET_4",new BulletListBlock4()),
    BULLET_5("BULLET_5",new BulletListBlock5()),
    BULLET_6("BULLET_6",new BulletListBlock6()),
    BULLET_7("BULLET_7",new BulletListBlock7()),
    BULLET_8("BULLET_8",new BulletListBlock8()),
    BULLET_9("BULLET_9",new BulletListBlock9()),
    BULLET_10("BULLET_10",new BulletListBlock10()),

    /**
     * PAGE_NUMBER resolves to an EmptyBlock instance rather than to a block of its own, so looking
     * it up still returns a non-null builder.
     */
    PAGE_NUMBER("PAGE_NUMBER",new EmptyBlock()),

    /**
     * Each HORIZONTAL_LINEn key maps to DividerBlockn, from 1 to 10. The key has no underscore
     * before the number, unlike the heading, text and bullet keys.
     */
    HORIZONTAL_LINE1("HORIZONTAL_LINE1",new DividerBlock1()),
    HORIZONTAL_LINE2("HORIZONTAL_LINE2",new DividerBlock2()),
    HORIZONTAL_LINE3("HORIZONTAL_LINE3",new DividerBlock3()),
    HORIZONTAL_LINE4("HORIZONTAL_LINE4",new DividerBlock4()),
    HORIZONTAL_LINE5("HORIZONTAL_LINE5",new DividerBlock5()),
    HORIZONTAL_LINE6("HORIZONTAL_LINE6",new DividerBlock6()),
    HORIZONTAL_LINE7("HORIZONTAL_LINE7",new DividerBlock7()),
    HORIZONTAL_LINE8("HORIZONTAL_LINE8",new DividerBlock8()),
    HORIZONTAL_LINE9("HORIZONTAL_LINE9",new DividerBlock9()),
    HORIZONTAL_LINE10("HORIZONTAL_LINE10",new DividerBlock10()),

    /**
     * Each VERTICAL_LINEn key maps to VerticalLineBlockn, from 1 to 10, with the same naming
     * pattern as the horizontal lines.
     */
    VERTICAL_LINE1("VERTICAL_LINE1",new VerticalLineBlock1()),
    VERTICAL_LINE2("VERTICAL_LINE2",new VerticalLineBlock2()),
    VERTICAL_LINE3("VERTICAL_LINE3",new VerticalLineBlock3()),
    VERTICAL_LINE4("VERTICAL_LINE4",new VerticalLineBlock4()),
    VERTICAL_LINE5("VERTICAL_LINE5",new VerticalLineBlock5()),
    VERTICAL_LINE6("VERTICAL_LINE6",new VerticalLineBlock6()),
    VERTICAL_LINE7("VERTICAL_LINE7",new VerticalLineBlock7()),
    VERTICAL_LINE8("VERTICAL_LINE8",new VerticalLineBlock8()),
    VERTICAL_LINE9("VERTICAL_LINE9",new VerticalLineBlock9()),
    VERTICAL_LINE10("VERTICAL_LINE10",new VerticalLineBlock10()),
    ;


    /**
     * Compared with String.equals in rendererFor, so matching is exact and case-sensitive:
     * "heading_1" or "HEADING_1 " finds nothing.
     */
    private String key;
    /**
     * A single instance per constant, shared by every caller that looks up this key. Any state the
     * builder keeps is therefore shared across all the elements it renders.
     */
    private RowBuilder renderer;


    /**
     * Runs once per constant during enum class initialization, so all 136 builders are created
     * together the first time ElementType is used.
     */
    ElementType(String key, RowBuilder renderer){
        this.key = key;
        this.renderer=renderer;
    }

    // returns the renderer registered under the given key, or null if none matches
    public static RowBuilder rendererFor(String elType){
        // values() returns a fresh array in declaration order on each call. Keys are unique, so
        // the first match is the only one, and a key near the end, such as VERTICAL_LINE10, is
        // found only after all 136 comparisons.
        for (ElementType type:values()){
            // The stored key is the receiver of equals, so a null elType compares unequal to every
            // key and falls through to null instead of throwing.
            if(type.key.equals(elType)){
                return type.renderer;
            }
        }
        // Reached for an unknown, misspelled or null key. Callers get null and must check for it
        // before rendering.
        return null;
    }
}
