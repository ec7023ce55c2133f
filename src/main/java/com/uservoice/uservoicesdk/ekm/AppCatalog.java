/*
 * Maps apps to catalog names and back. Two enums hold the data: CSC entries carry a label that
 * gets the prefix "CSC-". ZenUI entries carry one or more Android package names and use "ZenUI-"
 * plus the constant name as their catalog. Static helpers test a catalog string's prefix and look
 * up a ZenUI by package name or by catalog name, falling back to Unknown. Another helper builds a
 * map from package name to ZenUI.
 */
package com.uservoice.uservoicesdk.ekm;

import android.text.TextUtils;

import com.uservoice.uservoicesdk.util.CommonUtils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class AppCatalog {

    private AppCatalog() {
        // Hide public constructor
    }

    /**
     * Matching ignores case, so "zenui-Camera" passes; null or empty input becomes "" and returns
     * false.
     */
    public static boolean isZenUICatalog(String catalog) {
        final String prefix = ("ZenUI-").toLowerCase(Locale.US);
        catalog = TextUtils.isEmpty(catalog) ? "" : catalog.toLowerCase(Locale.US);
        return catalog.startsWith(prefix);
    }

    /**
     * Same rule as isZenUICatalog with the "CSC-" prefix, e.g. "csc-Battery" is true.
     */
    public static boolean isCSCCatalog(String catalog) {
        final String prefix = ("CSC-").toLowerCase(Locale.US);
        catalog = TextUtils.isEmpty(catalog) ? "" : catalog.toLowerCase(Locale.US);
        return catalog.startsWith(prefix);
    }

    /**
     * Get catalog name for this app
     *
     * @param ZenUI
     * @return catalog
     */
    public static String getAppCatalogName(ZenUI ZenUI) {
        return ZenUI.getCatalogName();
    }

    /**
     * Get catalog name for this app
     *
     * @param CSC
     * @return catalog
     */
    public static String getAppCatalogName(CSC CSC) {
        return CSC.getCatalogName();
    }

    /**
     * Get ZenUI by package name
     *
     * @param packageName package name
     * @return ZenUI
     */
    public static ZenUI getZenUIByPackageName(String packageName) {
        // The empty check keeps "" from matching Top10 or Unknown, whose only package name is "".
        if (!TextUtils.isEmpty(packageName)) {
            // Scans in declaration order and returns the first match, so a package listed under
            // two constants resolves to the earlier one. Example: "com.teltario.flipcover3"
            // returns CoverView.
            for (ZenUI default_ : ZenUI.values()) {
                List<String> pkgs = Arrays.asList(default_.getPackageNames());
                if (!CommonUtils.isCollectionEmpty(pkgs) && pkgs.contains(packageName)) {
                    return default_;
                }
            }
        }
        return ZenUI.Unknown;
    }

    /**
     * Get ZenUI by catalog name
     *
     * @param catalog catalog name
     * @return ZenUI
     */
    public static ZenUI getZenUIByCatalogName(String catalog) {
        if (!TextUtils.isEmpty(catalog)) {
            for (ZenUI default_ : ZenUI.values()) {
                // Compares against "ZenUI-" plus the constant name, ignoring case, so
                // "zenui-gallery" gives Gallery. A CSC catalog such as "CSC-Camera" never matches
                // and yields Unknown.
                if (default_.getCatalogName().equalsIgnoreCase(catalog)) {
                    return default_;
                }
            }
        }
        return ZenUI.Unknown;
    }

    /**
     * Get mapping from package name to ZenUI
     *
     * @return map
     */
    public static Map<String, ZenUI> getPackageNameZenUIMap() {
        final Map<String, ZenUI> map = new HashMap<String, ZenUI>();
        // With duplicate package names the later constant wins. In particular "" ends up mapped to
        // Unknown, since Top10 and Unknown both carry "" and Unknown comes last.
        for (ZenUI default_ : ZenUI.values()) {
            List<String> pkgs = Arrays.asList(default_.getPackageNames());
            if (!CommonUtils.isCollectionEmpty(pkgs)) {
                for (String pkg : pkgs) {
                    map.put(pkg, default_);
                }
            }
        }
        return map;
    }

    public enum CSC {
        Pairing_USB("Pairing&USB"),
        Camera("Camera"),
        ContactASUS("ContactASUS"),
        Call("Call"),
        LTE_GPS("3G/LTE/WIFI/GPS"),
        Sound("Sound"),
        Display_Touch("Display&Touch"),
        SIMCard("SIMCard"),
        Case_Button("Case&Button"),
        Battery("Battery"),
        System("System"),
        Software("Software"),
        Pad_Pairing_USB("Pad-Pairing&USB"),
        Pad_Camera("Pad-Camera"),
        Pad_ContactASUS("Pad-ContactASUS"),
        Pad_LTE_GPS("Pad-3G/LTE/WIFI/GPS"),
        Pad_Sound("Pad-Sound"),
        Pad_Display_Touch("Pad-Display&Touch"),
        Pad_SIMCard("Pad-SIMCard"),
        Pad_Case_Button("Pad-Case&Button"),
        Pad_Battery("Pad-Battery"),
        Pad_System("Pad-System"),
        Pad_Software("Pad-Software"),
        Pad_Keyboard("Pad-KeyboardDockingStation"),
        Top10("Top10"),
        Test("Test");

        /**
         * The label without its prefix; several labels contain "&" or "/", e.g. LTE_GPS holds
         * "3G/LTE/WIFI/GPS".
         */
        private String catalogName = "";

        CSC(String catalogName) {
            this.catalogName = catalogName;
        }

        final String getCatalogName() {
            // Example: Pad_Battery gives "CSC-Pad-Battery".
            return "CSC-" + this.catalogName;
        }
    }

    /**
     * app list
     * asus default app packages
     * names
     */
    public enum ZenUI {
        AppBackup("com.teltario.backuprestore"),
        AudioWizard("com.teltario.maxxaudio.audiowizard"),
        AutoStartManager("com.teltario.mobilemanager"),
        Browser("com.teltario.browser"),
        Calculator("com.teltario.calculator"),
        Calendar("com.teltario.calendar"),
        Camera("com.teltario.camera"),
        Clock("com.teltario.deskclock"),
        Contacts("com.teltario.contacts"),
        CoverView("com.teltario.flipcover2", "com.teltario.flipcover3"),
        DoItLater("com.teltario.task"),
        EasyMode("com.teltario.easylauncher"),
        Email("com.teltario.email"),
        FileManager("com.teltario.filemanager"),
        FlashLight("com.teltario.flashlight"),
        Gallery("com.teltario.gallery"),
        IME("com.teltario.ime"),
        KidsMode("com.teltario.kidslauncher"),
        Launcher("com.teltario.launcher"),
        Message("com.teltario.message"),
        MiniMovie("com.teltario.microfilm"),
        Music("com.teltario.music"),
        MyWater("com.teltario.livewallpaper.asusmywater"),
        PartyLink("com.teltario.wifip2p.networkgrouping"),
        PCLink("com.teltario.linkrim"),
        Phone("com.teltario.asusincallui"),
        PhotoCollage("com.teltario.collage"),
        PowerSaver("com.teltario.powersaver"),
        QuickMemo("com.teltario.quickmemo"),
        ShareLink("com.teltario.sharerim"),
        SnapView("asus.software.snapview"),
        SoundRecorder("com.teltario.soundrecorder"),
        Splendid("com.teltario.splendid"),
        SuperNote("com.teltario.supernote"),
        Theme("com.teltario.themeapp"),
        Weather("com.teltario.weathertime"),
        Wellness("com.teltario.wellness"),
        ZenFit("zenfit"),
        WhatsNext("com.teltario.sitd.whatsnext"),
        ZenCircle("com.teltario.zencircle"),
        ZenMotion("zenmotion"),

        Others("others"),
        AsusSupport("com.teltario.userfeedback"),
        News("news"),
        ZenWatchManager("com.teltario.watchmanager"),
        ZenWatchMusic("com.teltario.wearablemusic"),
        ZenWatchRemoteCamera("com.teltario.rcamera2"),
        Zstylus("zstylus", "asus.hardware.pen"),
        GameCenter("tw.com.allsdk.asus.gamecenter"),
        GameGenie("com.teltario.gamewidget"),

        Top10,
        Test("test"),
        Unknown;

        /**
         * Never null: the no-argument constructor passes a single "", so Top10 and Unknown hold
         * {""}.
         */
        private String[] packageNames = null;

        ZenUI() {
            this("");
        }

        /**
         * Constants that list two names, such as CoverView and Zstylus, make each of those names
         * resolve to the same constant.
         */
        ZenUI(String... packageNames) {
            this.packageNames = packageNames;
        }

        /**
         * Returns the enum's own array, so a caller that writes into it changes every later
         * lookup.
         */
        public final String[] getPackageNames() {
            return packageNames;
        }

        final String getCatalogName() {
            // Uses the constant's Java name, not a package, e.g. Camera gives "ZenUI-Camera";
            // renaming a constant changes which string getZenUIByCatalogName accepts for it.
            return "ZenUI-" + name();
        }
    }
}
