/*
 * Builds widget trees from an XML layout resource: each top-level "object" element is dispatched
 * by its class attribute to a panel, slider or sizer parser, and these recurse through nested
 * "object" elements. Child element names set positions, sizes, flags, labels, fonts, handlers and
 * per-state animations on the widget being built. Fonts, image managers and handler definitions
 * are borrowed from the caller only for the duration of parse and held in fields that the parsing
 * methods share. Image, font and animation names pass through a per-loader replacement table
 * before lookup. Loaders are cached per source path, so the XML is read once.
 */
package com.jalrorel.sdk.external.gui;

import com.jalrorel.sdk.Utils;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

/**
 * One instance per XML source, created only through getLoader; parse may be called repeatedly on
 * the cached instance, and each call resets the ID counter and the variable-to-ID table.
 */
class GUILoader {

    /**
     * Handler definition looked up by function name in the events table during parse;
     * parseHandlerTag copies its three values into widget.chainAction, so the same definition can
     * be chained to many widgets.
     */
    static class GUIEventParams {

        private int type;
        private int actionDataInt;
        private Object actionDataPtr;

        /**
         * All values zeroed and no object payload, the same as the one-argument constructor with
         * type 0.
         */
        public GUIEventParams() {
            this.type = 0;
            this.actionDataInt = 0;
            this.actionDataPtr = null;
        }

        public GUIEventParams(int type) {
            this(type, 0, null);
        }

        public GUIEventParams(int type, int actionDataInt) {
            this(type, actionDataInt, null);
        }

        public GUIEventParams(int type, int actionDataInt, Object actionDataPtr) {
            this.type = type;
            this.actionDataInt = actionDataInt;
            this.actionDataPtr = actionDataPtr;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public int getActionDataInt() {
            return actionDataInt;
        }

        public void setActionDataInt(int actionDataInt) {
            this.actionDataInt = actionDataInt;
        }

        public Object getActionDataPtr() {
            return actionDataPtr;
        }

        public void setActionDataPtr(Object actionDataPtr) {
            this.actionDataPtr = actionDataPtr;
        }
    }
    /**
     * Static cache of loaders keyed by resource path, filled by getLoader and emptied by deinit.
     */
    private static final Hashtable loaders = new Hashtable();
    /**
     * Parsed document root, set once by loadXml; while it is null, parse returns its inWgt
     * argument unchanged.
     */
    private XMLNode rootXML = null;
    /**
     * Maps each "variable" attribute to the Integer ID given to that widget; rebuilt by every
     * parse call and readable afterwards through getWidgetIDs.
     */
    private Hashtable widgetIDs = null;
    /**
     * These three tables are set at the start of parse and nulled at its end, so the parsing
     * helpers that read them only work while a parse call is running.
     */
    private GUIFontHash fonts = null;
    private GUIImageManagerHash managers = null;
    private Hashtable events = null;
    private Hashtable replacements = null;
    /**
     * Next ID to hand out; it advances only when an element carries a "variable" attribute, so an
     * unnamed widget is created with the ID the next named one will receive.
     */
    private int currentID = 0;

    private GUILoader() {
    }

    public Hashtable getWidgetIDs() {
        return widgetIDs;
    }

    String parseTextTag(XMLNode tag) {
        return tag.getText();
    }

    /**
     * Splits the element text on the given delimiter, for example "10,20" on ',' into {"10",
     * "20"}.
     */
    String[] parseStringArrayTag(XMLNode tag, char delimiter) {
        return StringManager.splitValue(parseTextTag(tag), delimiter);
    }

    /**
     * Each piece must be a decimal integer, or Integer.parseInt throws NumberFormatException; for
     * example "3,5" gives {3, 5}.
     */
    int[] parseIntegerArrayTag(XMLNode tag) {
        String[] strArray = parseStringArrayTag(tag, ',');
        final int count = strArray.length;

        int[] intArray = new int[count];

        for (int i = 0; i < count; ++i) {
            intArray[i] = Integer.parseInt(strArray[i]);
        }

        return intArray;
    }

    int parseIntegerTag(XMLNode tag) {
        return Integer.parseInt(parseTextTag(tag));
    }

    /**
     * The extension is dropped before the replacement lookup, so replacement keys must be given
     * without it: "/img/btn.png" becomes "/img/btn". A dot at index 0 is left alone because the
     * test is dotIndex > 0.
     */
    Image parseBitmapTag(XMLNode tag) {

        String imgPath = parseTextTag(tag);

        int dotIndex = imgPath.lastIndexOf('.');
        if (dotIndex > 0) {
            imgPath = imgPath.substring(0, dotIndex);
        }

        String rep = getReplacement(imgPath);
        if (rep != null) {
            imgPath = rep;
        }

        return GUIUtils.loadImage(imgPath);
    }

    /**
     * Exactly two comma-separated integers are accepted; any other count throws
     * IllegalStateException. parseSizeTag below applies the same rule.
     */
    GUIPoint parsePointTag(XMLNode tag) {
        int[] nums = parseIntegerArrayTag(tag);
        if (nums.length != 2) {
            throw new IllegalStateException();
        }

        return new GUIPoint(nums[0], nums[1]);
    }

    GUISize parseSizeTag(XMLNode tag) {
        int[] nums = parseIntegerArrayTag(tag);
        if (nums.length != 2) {
            throw new IllegalStateException();
        }

        return new GUISize(nums[0], nums[1]);
    }

    /**
     * Both the "function" and "entry" attributes are required, the function must be a key in the
     * events table, and the entry must name a spot in GUIConst.GUI_SPOT_NAME_TO_INDEX; each
     * failure throws IllegalStateException.
     */
    void parseHandlerTag(XMLNode tag, GUIWidget widget) {
        String functionName = tag.getAttributeByName("function");
        String entryName = tag.getAttributeByName("entry");

        if (functionName != null && entryName != null) {

            GUIEventParams params = (GUIEventParams) events.get(functionName);

            if (params == null) {
                throw new IllegalStateException("can't find " + functionName);
            }

            int action = -1;

            if (entryName != null) {
                // The spot table is searched by exact, case-sensitive name, and its second column
                // holds the spot index as a decimal string.
                for (int i = 0; i < GUIConst.GUI_SPOT_NAME_TO_INDEX.length; ++i) {
                    if (entryName.equals(GUIConst.GUI_SPOT_NAME_TO_INDEX[i][0])) {
                        action = Integer.parseInt(GUIConst.GUI_SPOT_NAME_TO_INDEX[i][1]);
                        break;
                    }
                }
            }

            if (action == -1) {
                throw new IllegalStateException();
            }

            widget.chainAction(action,
                    params.getType(),
                    params.getActionDataInt(),
                    params.getActionDataPtr());
        } else {
            throw new IllegalStateException();
        }
    }

    /**
     * Returns -1 for "default" and 0 for "GUI_STATE_NONE". Otherwise the names separated by '|'
     * are matched case-insensitively and their table values ORed together, so for example "A|B"
     * with values 1 and 2 gives 3; unknown names add nothing.
     */
    int parseWidgetStateFlags(XMLNode tag) {
        String stringFlags = parseTextTag(tag);

        if (stringFlags.equalsIgnoreCase("default")) {
            return -1;
        } else if (stringFlags.equalsIgnoreCase("GUI_STATE_NONE")) {
            return 0;
        }
        String[] strArray = parseStringArrayTag(tag, '|');

        int flags = 0;

        for (int i = 0; i < strArray.length; ++i) {

            for (int j = 0; j < GUIConst.GUI_STATE_NAME_TO_INDEX.length; ++j) {
                if (strArray[i].equalsIgnoreCase(
                        GUIConst.GUI_STATE_NAME_TO_INDEX[j][0])) {

                    flags |= (Integer.parseInt(
                            GUIConst.GUI_STATE_NAME_TO_INDEX[j][1]));

                    break;
                }

            }

        }

        return flags;
    }

    /**
     * Each "state" child describes one animation for the spot. Its settings are collected first
     * and one source is applied afterwards, with "iff" taking precedence over "ifim_image", which
     * takes precedence over a two-entry "cfr".
     */
    void parseAnimationSpotTag(int spot, XMLNode tag, GUIWidget widget) {

        for (Enumeration states = tag.getChildren(); states.hasMoreElements();) {

            XMLNode state = (XMLNode) states.nextElement();

            if (state.getName().equalsIgnoreCase("state")) {

                // A flags value of -1, meaning no flags setting or "default", selects the
                // setAnimation overloads without flags and mask.
                int flags = -1;
                int mask = -1;
                String iff = null;
                String[] cfr = null;
                String ifim_file = null;
                String ifim_image = null;
                boolean loop = false;

                for (Enumeration settings = state.getChildren();
                        settings.hasMoreElements();) {

                    XMLNode setting = (XMLNode) settings.nextElement();

                    if (setting.getName().equalsIgnoreCase("flags")) {

                        flags = parseWidgetStateFlags(setting);

                    } else if (setting.getName().equalsIgnoreCase("mask")) {

                        mask = parseWidgetStateFlags(setting);

                    } else if (setting.getName().equalsIgnoreCase("iff")) {

                        iff = parseTextTag(setting);

                    } else if (setting.getName().equalsIgnoreCase("cfr")) {

                        cfr = parseStringArrayTag(setting, ',');

                    } else if (setting.getName().equalsIgnoreCase("ifim_file")) {

                        ifim_file = parseTextTag(setting);

                        // A leading '/' is added before the replacement lookup, so a replacement
                        // key for this file must include the slash.
                        if (ifim_file.charAt(0) != '/') {
                            ifim_file = '/' + ifim_file;
                        }

                    } else if (setting.getName().equalsIgnoreCase("ifim_image")) {

                        ifim_image = parseTextTag(setting);

                    } else if (setting.getName().equalsIgnoreCase("loop")) {

                        loop = GUIUtils.parseBoolean(parseTextTag(setting));
                    }
                }

                // A missing, default or none mask falls back to the flags value; for example,
                // flags 3 with no mask is applied with mask 3.
                if (mask == -1 || mask == 0) {
                    mask = flags;
                }

                if (iff != null) {

                    // Same extension stripping and replacement rule as parseBitmapTag.
                    int dotIndex = iff.lastIndexOf('.');

                    if (dotIndex > 0) {
                        iff = iff.substring(0, dotIndex);
                    }

                    String rep = getReplacement(iff);

                    if (rep != null) {
                        iff = rep;
                    }

                    Image img = GUIUtils.loadImage(iff);

                    if (flags < 0) {
                        widget.setAnimation(spot, img);
                    } else {
                        widget.setAnimation(spot, img, flags, mask);
                    }
                } else if (ifim_image != null) {

                    String rep = getReplacement(ifim_file);

                    if (rep != null) {
                        ifim_file = rep;
                    }

                    // The manager is looked up under the resolved graphic resource path, and the
                    // animation name is then resolved inside that manager; a negative ID throws
                    // IllegalStateException.
                    ImageManager manager = (ImageManager) managers.getBy(
                            Config.getGraphicResPath(ifim_file));

                    rep = getReplacement(ifim_image);

                    if (rep != null) {
                        ifim_image = rep;
                    }

                    int animID = manager.getAnimationId(ifim_image);

                    if (animID < 0) {
                        throw new IllegalStateException("no anim: " + ifim_image);
                    }

                    if (flags < 0) {
                        widget.setAnimation(spot, manager, animID, loop);
                    } else {
                        widget.setAnimation(spot, manager, animID, loop, flags, mask);
                    }

                } else if (cfr != null && cfr.length == 2) {

                    // Each colour is parsed as hex after its first character and given full alpha.
                    // For example "#336699" becomes 0x336699, and ORing in 0xff000000 gives
                    // 0xff336699 before the cast to int.
                    final long ff = 0xff000000;
                    final long from = (Integer.parseInt(cfr[0].substring(1), 16) | ff);
                    final long to = (Integer.parseInt(cfr[1].substring(1), 16) | ff);

                    if (flags < 0) {
                        widget.setAnimation(spot, (int) from, (int) to);
                    } else {
                        widget.setAnimation(spot, (int) from, (int) to, flags, mask);
                    }
                }
            }
        }
    }

    /**
     * Fit options accumulate as bits: fit_back 1, fit_text_horz 2, fit_text_vert 4,
     * fit_content_horz 8 and fit_content_vert 0x10. "fullscreen" clears all of them, so the order
     * matters: "fit_back|fullscreen" ends at 0, while "fullscreen|fit_back" ends at 1.
     */
    void parseSizeFlags(XMLNode tag, GUIWidget widget) {
        String[] flags = parseStringArrayTag(tag, '|');

        for (int i = 0; i < flags.length; ++i) {
            if (flags[i].equalsIgnoreCase("fit_back")) {
                widget.setFitType(
                        widget.getFitType() | 1);
            } else if (flags[i].equalsIgnoreCase("fullscreen")) {
                widget.setFitType(0);
                widget.setBoundsFullscreen();
            } else if (flags[i].equalsIgnoreCase("fit_text_vert")) {
                widget.setFitType(
                        widget.getFitType() | 4);
            } else if (flags[i].equalsIgnoreCase("fit_text_horz")) {
                widget.setFitType(
                        widget.getFitType() | 2);
            } else if (flags[i].equalsIgnoreCase("fit_content_vert")) {
                widget.setFitType(
                        widget.getFitType() | 0x10);
            } else if (flags[i].equalsIgnoreCase("fit_content_horz")) {
                widget.setFitType(
                        widget.getFitType() | 8);
            }
        }
    }

    /**
     * Flags only switch options on and unknown names are ignored; "allow_drag" also chains an
     * extra action onto the widget.
     */
    void parseTouchFlags(XMLNode tag, GUIWidget widget) {
        String[] flags = parseStringArrayTag(tag, '|');

        for (int i = 0; i < flags.length; ++i) {

            if (flags[i].equalsIgnoreCase("transp_for_clicks")) {

                widget.setTransparentForClicks(true);

            } else if (flags[i].equalsIgnoreCase("transp_for_drag")) {

                widget.setTransparentForDrag(true);

            } else if (flags[i].equalsIgnoreCase("allow_drag")) {

                widget.setAllowDrag(true);
                widget.chainAction(17, 37);

            } else if (flags[i].equalsIgnoreCase("touch_when_drag")) {

                widget.setKeepTouchingWhenDragging(true);
            }
        }
    }

    /**
     * Exactly one of three layer names (0, 1 or 2) is accepted, matched case-insensitively;
     * anything else, including a '|' list, throws IllegalStateException.
     */
    int parseLayerFlags(XMLNode tag) {
        String lineFlags = parseTextTag(tag);

        int layer = -1;

        if (lineFlags.equalsIgnoreCase("GUI_LAYER_NORMAL")) {
            layer = 0;
        } else if (lineFlags.equalsIgnoreCase("GUI_LAYER_OVER_BORDER")) {
            layer = 1;
        } else if (lineFlags.equalsIgnoreCase("GUI_LAYER_SCREEN_TOP")) {
            layer = 2;
        }

        if (layer < 0) {
            throw new IllegalStateException();
        }

        return layer;
    }

    /**
     * When inWgt is given, its children and properties are added to it and no new ID or variable
     * is registered; otherwise a new widget is created with the current ID.
     */
    private GUIWidget parseWidget(XMLNode tag, GUIWidget inWgt) {
        GUIWidget widget = inWgt;
        if (widget == null) {
            widget = new GUIWidget(currentID);

            String var = tag.getAttributeByName("variable");
            if (var != null) {
                widget.setVarName(var);
                widgetIDs.put(var, new Integer(currentID++));
            }
        }

        for (Enumeration tags = tag.getChildren(); tags.hasMoreElements();) {
            XMLNode subTag = (XMLNode) tags.nextElement();

            if (subTag.getName().equalsIgnoreCase("object")) {
                GUIWidget obj = parseObject(subTag);
                // The element's XML text is stored on the child, and layouts are also linked back
                // to this widget as their parent.
                obj.XML = subTag.getXMLTag();
                if (obj instanceof GUILayout) {
                    ((GUILayout) obj).setParent(widget);
                }
                widget.addChild(obj);
            } else if (subTag.getName().equalsIgnoreCase("pos")) {
                widget.setPosition(parsePointTag(subTag));
            } else if (subTag.getName().equalsIgnoreCase("size")) {
                widget.setSize(parseSizeTag(subTag));
            } else if (subTag.getName().equalsIgnoreCase("handler")) {
                parseHandlerTag(subTag, widget);
            } else if (subTag.getName().equalsIgnoreCase("size_flags")) {
                parseSizeFlags(subTag, widget);
            } else if (subTag.getName().equalsIgnoreCase("touch_flags")) {
                parseTouchFlags(subTag, widget);
            } else if (subTag.getName().equalsIgnoreCase("label")) {
                widget.setText(parseTextTag(subTag));
            } else if (subTag.getName().equalsIgnoreCase("label_align")) {

                // Alignment and font need a text object, so an empty label is created first when
                // the element sets these before any "label".
                GUIText txt = widget.getText();
                if (txt == null) {
                    widget.setText("");
                    txt = widget.getText();
                }

                txt.setDefaultAlignment(parseLayoutFlags(subTag));
            } else if (subTag.getName().equalsIgnoreCase("label_font")) {

                GUIText txt = widget.getText();
                if (txt == null) {
                    widget.setText("");
                    txt = widget.getText();
                }

                String fontSource = parseTextTag(subTag);

                // Same path rule as ifim_file: a leading '/' is added before the replacement
                // lookup, then the font is fetched under the graphic resource path, and a missing
                // font throws IllegalArgumentException.
                if (fontSource.charAt(0) != '/') {
                    fontSource = '/' + fontSource;
                }

                String rep = getReplacement(fontSource);

                if (rep != null) {
                    fontSource = rep;
                }

                ImageFont font = (ImageFont) fonts.getBy(
                        Config.getGraphicResPath(fontSource));

                if (font != null) {

                    txt.setFont(font);

                } else {
                    throw new IllegalArgumentException(
                            "no f "
                            + Config.getGraphicResPath(fontSource));
                }

            } else if (subTag.getName().equalsIgnoreCase("label_layer")) {
                widget.setTextLayer(parseLayerFlags(subTag));
            } else if (subTag.getName().equalsIgnoreCase("widget_binding")) {
                widget.setBinding(parseLayoutFlags(subTag));
            } else if (subTag.getName().equalsIgnoreCase("widget_alignment")) {
                widget.setAlignment(parseLayoutFlags(subTag));
            } else if (subTag.getName().equalsIgnoreCase("widget_layer")) {
                widget.setLayer(parseLayerFlags(subTag));
            } else if (subTag.getName().equalsIgnoreCase("hidden")) {
                // Only the integer 1 hides the widget; any other integer leaves it visible, and
                // non-numeric text throws NumberFormatException.
                widget.setVisible(!(Integer.parseInt(parseTextTag(subTag)) == 1));
            }

            // This check runs for every child after the chain above, so an animation spot name
            // from GUIConst is handled even though it matches no earlier branch.
            for (int i = 0; i < GUIConst.GUI_ANIM_NAME_TO_INDEX.length; ++i) {
                if (subTag.getName().equalsIgnoreCase(GUIConst.GUI_ANIM_NAME_TO_INDEX[i][0])) {
                    parseAnimationSpotTag(
                            Integer.parseInt(GUIConst.GUI_ANIM_NAME_TO_INDEX[i][1]),
                            subTag,
                            widget);
                    break;
                }
            }
        }

        // Runs after all children, so the minimum size records the final size given by "size" or
        // "size_flags"; with neither, it records whatever size the widget already had.
        widget.updateAnimations();

        GUISize size = new GUISize();
        widget.getSize(size);
        widget.setMinSize(size);

        return widget;
    }

    /**
     * The ID is registered here because parseWidget skips registration when it is handed an
     * existing widget.
     */
    GUISlider parseSlider(XMLNode tag) {
        GUISlider slider = new GUISlider(currentID);
        {
            String var = tag.getAttributeByName("variable");
            if (var != null) {
                widgetIDs.put(var, new Integer(currentID++));
            }
        }

        // Defaults of range 0 to 100, step 1 and value 0 apply unless the min, max, step or value
        // elements override them.
        slider.setMinValue(0);
        slider.setMaxValue(100);
        slider.setValueStep(1);
        slider.setValue(0);

        // Common widget elements are handled first. The same children are then read a second time
        // for slider settings and for the three slider animation spots, 256 to 258, which is why
        // updateAnimations and the minimum size are applied again at the end.
        parseWidget(tag, slider);

        for (Enumeration tags = tag.getChildren(); tags.hasMoreElements();) {
            XMLNode subTag = (XMLNode) tags.nextElement();

            if (subTag.getName().equalsIgnoreCase("min")) {
                slider.setMinValue(parseIntegerTag(subTag));
            } else if (subTag.getName().equalsIgnoreCase("max")) {
                slider.setMaxValue(parseIntegerTag(subTag));
            } else if (subTag.getName().equalsIgnoreCase("step")) {
                slider.setValueStep(parseIntegerTag(subTag));
            } else if (subTag.getName().equalsIgnoreCase("value")) {
                slider.setValue(parseIntegerTag(subTag));
            }

            if (subTag.getName().equalsIgnoreCase("GUI_ANIM_SLIDER_VALUE_BAR")) {
                parseAnimationSpotTag(256, subTag, slider);
            } else if (subTag.getName().equalsIgnoreCase("GUI_ANIM_SLIDER_DRAGGER")) {
                parseAnimationSpotTag(257, subTag, slider);
            } else if (subTag.getName().equalsIgnoreCase("GUI_ANIM_SLIDER_MARKER")) {
                parseAnimationSpotTag(258, subTag, slider);
            }
        }

        slider.updateAnimations();

        GUISize size = new GUISize();
        slider.getSize(size);
        slider.setMinSize(size);

        return slider;
    }

    /**
     * Names separated by '|' are ORed case-insensitively; LEFT and TOP alignment add 0, and wxALL
     * is 0xf00, the four border sides together. For example "wxALIGN_CENTER_HORIZONTAL|wxALL"
     * gives 0x2 | 0xf00 = 0xf02; unknown names are ignored.
     */
    int parseLayoutFlags(XMLNode tag) {
        int flags = 0;
        String[] lineFlags = parseStringArrayTag(tag, '|');
        for (int i = 0; i < lineFlags.length; ++i) {
            if (lineFlags[i].equalsIgnoreCase("wxALIGN_LEFT")) {
                flags |= 0;
            } else if (lineFlags[i].equalsIgnoreCase("wxALIGN_RIGHT")) {
                flags |= 1;
            } else if (lineFlags[i].equalsIgnoreCase("wxALIGN_CENTER_HORIZONTAL")) {
                flags |= 2;
            } else if (lineFlags[i].equalsIgnoreCase("wxALIGN_TOP")) {
                flags |= 0;
            } else if (lineFlags[i].equalsIgnoreCase("wxALIGN_BOTTOM")) {
                flags |= 4;
            } else if (lineFlags[i].equalsIgnoreCase("wxALIGN_CENTER_VERTICAL")) {
                flags |= 8;
            } else if (lineFlags[i].equalsIgnoreCase("wxLEFT")) {
                flags |= 0x100;
            } else if (lineFlags[i].equalsIgnoreCase("wxRIGHT")) {
                flags |= 0x200;
            } else if (lineFlags[i].equalsIgnoreCase("wxTOP")) {
                flags |= 0x400;
            } else if (lineFlags[i].equalsIgnoreCase("wxBOTTOM")) {
                flags |= 0x800;
            } else if (lineFlags[i].equalsIgnoreCase("wxALL")) {
                flags |= 0xf00;
            } else if (lineFlags[i].equalsIgnoreCase("wxEXPAND")) {
                flags |= 0x1000;
            } else if (lineFlags[i].equalsIgnoreCase("wxSHAPED")) {
                flags |= 0x2000;
            }
        }

        return flags;
    }

    /**
     * Child names are matched case-sensitively here. A "size" child becomes a spacer widget whose
     * minimum size equals the given size.
     */
    private GUILayout.GUILayoutItem parseLayoutItem(XMLNode tag) {
        GUILayout.GUILayoutItem item = new GUILayout.GUILayoutItem();

        GUISize size = new GUISize();

        for (Enumeration tags = tag.getChildren(); tags.hasMoreElements();) {
            XMLNode subTag = (XMLNode) tags.nextElement();

            if (subTag.getName().equals("object")) {
                item.addChild(parseObject(subTag));
            } else if (subTag.getName().equals("flag")) {
                item.setFlags(parseLayoutFlags(subTag));
            } else if (subTag.getName().equals("border")) {
                // One percent of the screen height is added to the border; for example, a
                // 320-pixel screen and a border of 5 give 3 + 5 = 8.
                int inc = GUIEngine.getGUIEngine().getScreenHeight() / 100;
                item.setBorder(inc + parseIntegerTag(subTag));
            } else if (subTag.getName().equals("size")) {
                GUIWidget spacer = new GUIWidget();

                spacer.setSize(parseSizeTag(subTag));
                spacer.getSize(size);
                spacer.setMinSize(size);

                item.addChild(spacer);
            }
        }

        item.updateAnimations();
        return item;
    }

    /**
     * Maps "none", "fit_vert", "fit_horz" and "fit_both" to 0 to 3, where fit_both equals vert |
     * horz; any other text throws IllegalStateException.
     */
    int parseLayoutFitFlags(XMLNode tag) {
        int flags = -1;
        String stringFlags = parseTextTag(tag);

        if (stringFlags.equalsIgnoreCase("none")) {
            flags = 0;
        } else if (stringFlags.equalsIgnoreCase("fit_vert")) {
            flags = 1;
        } else if (stringFlags.equalsIgnoreCase("fit_horz")) {
            flags = 2;
        } else if (stringFlags.equalsIgnoreCase("fit_both")) {
            flags = 3;
        }

        if (flags < 0) {
            throw new IllegalStateException();
        }

        return flags;
    }

    /**
     * Every "object" child is read as a layout item whatever its class attribute says. The
     * orientation is 0 only for "wxHORIZONTAL"; any other value gives 1.
     */
    GUILayout.GUIBoxLayout parseBoxLayout(XMLNode tag) {
        GUILayout.GUIBoxLayout layout = new GUILayout.GUIBoxLayout(currentID);
        {
            String var = tag.getAttributeByName("variable");
            if (var != null) {
                widgetIDs.put(var, new Integer(currentID++));
            }
        }

        for (Enumeration tags = tag.getChildren(); tags.hasMoreElements();) {
            XMLNode subTag = (XMLNode) tags.nextElement();

            if (subTag.getName().equals("object")) {
                layout.addItem(parseLayoutItem(subTag));
            } else if (subTag.getName().equalsIgnoreCase("orient")) {
                String orientationStr = parseTextTag(subTag);

                if (orientationStr.equalsIgnoreCase("wxHORIZONTAL")) {
                    layout.setOrientation(0);
                } else {
                    layout.setOrientation(1);
                }
            } else if (subTag.getName().equalsIgnoreCase("showborder")) {
                layout.setShowBorder(parseIntegerTag(subTag) == 1);
            } else if (subTag.getName().equalsIgnoreCase("parent_fit")) {
                layout.setParentFitType(parseLayoutFitFlags(subTag));
            } else if (subTag.getName().equalsIgnoreCase("widget_layer")) {
                layout.setLayer(parseLayerFlags(subTag));
            }
        }

        return layout;
    }

    /**
     * Same item and variable handling as the box layout, plus column and row counts and the gaps
     * between cells.
     */
    GUILayout.GUIGridLayout parseGridLayout(XMLNode tag) {
        GUILayout.GUIGridLayout layout = new GUILayout.GUIGridLayout(currentID);
        {
            String var = tag.getAttributeByName("variable");
            if (var != null) {
                widgetIDs.put(var, new Integer(currentID++));
            }
        }

        for (Enumeration tags = tag.getChildren(); tags.hasMoreElements();) {
            XMLNode subTag = (XMLNode) tags.nextElement();

            if (subTag.getName().equals("object")) {
                layout.addItem(parseLayoutItem(subTag));
            } else if (subTag.getName().equalsIgnoreCase("cols")) {
                layout.setColumnsCount(parseIntegerTag(subTag));
            } else if (subTag.getName().equalsIgnoreCase("rows")) {
                layout.setRowsCount(parseIntegerTag(subTag));
            } else if (subTag.getName().equalsIgnoreCase("hgap")) {
                layout.setHGap(parseIntegerTag(subTag));
            } else if (subTag.getName().equalsIgnoreCase("vgap")) {
                layout.setVGap(parseIntegerTag(subTag));
            } else if (subTag.getName().equalsIgnoreCase("showborder")) {
                layout.setShowBorder(parseIntegerTag(subTag) == 1);
            } else if (subTag.getName().equalsIgnoreCase("parent_fit")) {
                layout.setParentFitType(parseLayoutFitFlags(subTag));
            } else if (subTag.getName().equalsIgnoreCase("widget_layer")) {
                layout.setLayer(parseLayerFlags(subTag));
            }
        }

        return layout;
    }

    /**
     * Extends the grid settings with comma-separated lists of growable column and row indices.
     */
    GUILayout.GUIFlexGridLayout parseFlexGridLayout(XMLNode tag) {
        GUILayout.GUIFlexGridLayout layout = new GUILayout.GUIFlexGridLayout(currentID);
        {
            String var = tag.getAttributeByName("variable");
            if (var != null) {
                widgetIDs.put(var, new Integer(currentID++));
            }
        }

        for (Enumeration tags = tag.getChildren(); tags.hasMoreElements();) {
            XMLNode subTag = (XMLNode) tags.nextElement();

            if (subTag.getName().equals("object")) {
                layout.addItem(parseLayoutItem(subTag));
            } else if (subTag.getName().equalsIgnoreCase("cols")) {
                layout.setColumnsCount(parseIntegerTag(subTag));
            } else if (subTag.getName().equalsIgnoreCase("rows")) {
                layout.setRowsCount(parseIntegerTag(subTag));
            } else if (subTag.getName().equalsIgnoreCase("growablecols")) {
                layout.setGrowableColumns(parseIntegerArrayTag(subTag));
            } else if (subTag.getName().equalsIgnoreCase("growablerows")) {
                layout.setGrowableRows(parseIntegerArrayTag(subTag));
            } else if (subTag.getName().equalsIgnoreCase("showborder")) {
                layout.setShowBorder(parseIntegerTag(subTag) == 1);
            } else if (subTag.getName().equalsIgnoreCase("hgap")) {
                layout.setHGap(parseIntegerTag(subTag));
            } else if (subTag.getName().equalsIgnoreCase("vgap")) {
                layout.setVGap(parseIntegerTag(subTag));
            } else if (subTag.getName().equalsIgnoreCase("parent_fit")) {
                layout.setParentFitType(parseLayoutFitFlags(subTag));
            } else if (subTag.getName().equalsIgnoreCase("widget_layer")) {
                layout.setLayer(parseLayerFlags(subTag));
            }
        }

        return layout;
    }

    GUIWidget parseObject(XMLNode tag) {
        return parseObject(tag, null);
    }

    /**
     * Only "wxPanel" reuses inWgt. A slider given an existing widget throws, the sizer classes
     * ignore inWgt, and an unknown class throws IllegalArgumentException.
     */
    GUIWidget parseObject(XMLNode tag, GUIWidget inWgt) {
        String className = tag.getAttributeByName("class");

        if (className.equalsIgnoreCase("wxPanel")) {
            return parseWidget(tag, inWgt);
        } else if (className.equalsIgnoreCase("wxSlider")) {

            if (inWgt != null) {
                throw new IllegalArgumentException();
            }

            return parseSlider(tag);
        } else if (className.equalsIgnoreCase("wxBoxSizer")) {
            return parseBoxLayout(tag);
        } else if (className.equalsIgnoreCase("wxGridSizer")) {
            return parseGridLayout(tag);
        } else if (className.equalsIgnoreCase("wxFlexGridSizer")) {
            return parseFlexGridLayout(tag);
        } else if (className.equalsIgnoreCase("sizeritem")
                || className.equalsIgnoreCase("spacer")) {
            return parseLayoutItem(tag);
        }

        throw new IllegalArgumentException();
    }

    public GUIWidget parse(Hashtable events,
            GUIFontHash fonts, GUIImageManagerHash managers) {
        return parse(events, fonts, managers, null);
    }

    /**
     * Each top-level "object" receives the previous result as inWgt, so consecutive panels merge
     * into one widget, while any other class replaces the model. The last result is returned.
     */
    public GUIWidget parse(Hashtable events,
            GUIFontHash fonts, GUIImageManagerHash managers, GUIWidget inWgt) {

        GUIWidget model = inWgt;

        this.events = events;
        this.fonts = fonts;
        this.managers = managers;
        // IDs and the variable table start afresh on every call, so IDs are unique only within one
        // parse.
        currentID = 0;
        widgetIDs = new Hashtable();

        if (rootXML != null) {

            for (Enumeration tags = rootXML.getChildren(); tags.hasMoreElements();) {
                XMLNode tag = (XMLNode) tags.nextElement();

                if (tag.getName().equals("object")) {
                    model = parseObject(tag, model);
                }
            }

        }

        // The borrowed tables are released only when parsing finishes normally.
        this.events = null;
        this.fonts = null;
        this.managers = null;

        return model;
    }

    /**
     * Replacements persist on the cached loader across parse calls until they are cleared or
     * unset.
     */
    void clearReplacementTable() {
        replacements = new Hashtable();
    }

    /**
     * Keys must match the name exactly as it is looked up: without the extension for images, and
     * with a leading '/' for fonts and ifim files.
     */
    void setReplacement(String name, String value) {
        if (replacements == null) {
            replacements = new Hashtable();
        }

        replacements.put(name, value);
    }

    void unsetReplacement(String name) {
        if (replacements == null) {
            replacements = new Hashtable();
        }

        replacements.remove(name);
    }

    /**
     * The table is created lazily, so a lookup before any setReplacement returns null and the
     * original name is used.
     */
    String getReplacement(String name) {
        if (replacements == null) {
            replacements = new Hashtable();
        }

        return (String) replacements.get(name);
    }

    private void loadXml(String source) {
        rootXML = XMLNode.parseXML(Utils.getResourceAsStream(source));
    }

    /**
     * The first call for a path creates a loader and parses its XML, and later calls return that
     * same instance with its replacement table intact.
     */
    public static GUILoader getLoader(String source) {
        GUILoader loader = (GUILoader) loaders.get(source);
        if (loader == null) {
            loader = new GUILoader();
            loader.loadXml(source);

            loaders.put(source, loader);
        }

        return loader;
    }

    /**
     * Clears the shared static cache for all sources, not just this loader's, so the next
     * getLoader call reparses the XML.
     */
    void deinit() {
        loaders.clear();
    }

    public static void init() {
    }
}
