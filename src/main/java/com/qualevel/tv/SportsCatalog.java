/*
 * Resolves display names, colors and logos for competitions and teams, and localizes them into
 * Arabic. Competitions come from the built-in COMPETITIONS table, matched by id or French label.
 * Logos and Arabic names come from two JSON assets loaded once per instance, each falling back to
 * an empty object. Arabic names are looked up as a whole string, then word by word, with
 * letter-by-letter transliteration as the last resort. Quality and position codes have fixed
 * Arabic labels.
 */
package com.qualevel.tv;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.Normalizer;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

final class SportsCatalog {
    /**
     * Holds a competition id, its French and Arabic names, and two ARGB colors named dark and
     * color.
     */
    static final class Competition {
        final String id, fr, ar; final int dark, color;
        Competition(String id, String fr, String ar, int dark, int color) { this.id = id; this.fr = fr; this.ar = ar; this.dark = dark; this.color = color; }
    }
    /**
     * Order matters: competition returns the first entry whose id or French label matches.
     */
    static final Competition[] COMPETITIONS = {
        new Competition("uefa.champions", "Champions League", "دوري أبطال أوروبا", 0xFF07124B, 0xFF1233A5),
        new Competition("esp.1", "La Liga", "الدوري الإسباني - لا ليغا", 0xFFC52C27, 0xFFFF5944),
        new Competition("eng.1", "Premier League", "الدوري الإنجليزي الممتاز", 0xFF22042E, 0xFF51095F),
        new Competition("ita.1", "Serie A", "الدوري الإيطالي", 0xFF082873, 0xFF1259BD),
        new Competition("ger.1", "Bundesliga", "الدوري الألماني", 0xFF80071D, 0xFFD81D35),
        new Competition("fra.1", "Ligue 1", "الدوري الفرنسي", 0xFF0039AA, 0xFF0868EE),
        new Competition("uefa.nations", "Ligue des nations", "دوري الأمم الأوروبية", 0xFF17263E, 0xFF354B6C),
        new Competition("fifa.friendly", "Matchs internationaux", "المباريات الدولية الودية", 0xFF123B38, 0xFF16786A),
        new Competition("fifa.worldq.caf", "Qualifications Afrique", "تصفيات كأس العالم - إفريقيا", 0xFF817000, 0xFFD9BC00),
        new Competition("eng.fa", "FA Cup", "كأس الاتحاد الإنجليزي", 0xFF57122A, 0xFFA82044),
        new Competition("eng.league_cup", "Coupe de la Ligue anglaise", "كأس الرابطة الإنجليزية", 0xFF073D30, 0xFF177450),
        new Competition("esp.copa_del_rey", "Copa del Rey", "كأس ملك إسبانيا", 0xFF922726, 0xFFD55B43),
        new Competition("ita.coppa_italia", "Coppa Italia", "كأس إيطاليا", 0xFF103159, 0xFF18569B),
        new Competition("ger.dfb_pokal", "DFB-Pokal", "كأس ألمانيا", 0xFF284524, 0xFF59833D),
        new Competition("fra.coupe_de_france", "Coupe de France", "كأس فرنسا", 0xFF123474, 0xFF3566B9)
    };

    private final JSONObject assets, names;

    /**
     * Each instance reads both assets in its constructor, so creating one does file input on the
     * calling thread.
     */
    SportsCatalog(Context context) { assets = read(context, "sports/catalogue.json"); names = read(context, "sports/names-ar.json"); }

    /**
     * The whole asset is read and decoded as UTF-8. A missing file or malformed JSON yields an
     * empty object, so later lookups return their defaults instead of failing.
     */
    private static JSONObject read(Context context, String path) {
        try (InputStream input = context.getAssets().open(path); ByteArrayOutputStream output = new ByteArrayOutputStream()) {
            byte[] buffer = new byte[8192]; int count;
            while ((count = input.read(buffer)) != -1) output.write(buffer, 0, count);
            return new JSONObject(new String(output.toByteArray(), StandardCharsets.UTF_8));
        } catch (Exception ignored) { return new JSONObject(); }
    }

    static Competition competition(String id, String label) {
        for (Competition item : COMPETITIONS) if (item.id.equals(id) || item.fr.equals(label)) return item;
        // Unknown competitions fall back to their label for every name.
        return new Competition(id.isEmpty() ? label : id, label, label, 0xFF152B46, 0xFF294B70);
    }
    Competition competition(JSONObject match) { return competition(match.optString("competitionId"), match.optString("competition")); }

    String label(JSONObject match, String language) {
        Competition value = competition(match);
        // Arabic labels go through name, so an exact entry in the names asset can override the
        // table text. Latin words in a fallback label are translated or transliterated.
        if ("ar".equals(language)) return name(value.ar, true);
        if ("en".equals(language)) return UiText.english(value.fr);
        return value.fr;
    }
    String competitionLogo(String id) {
        // The logo is read from competitions, then the id, then logo in the catalogue asset. A
        // missing branch at any level gives an empty string.
        JSONObject item = assets.optJSONObject("competitions") == null ? null : assets.optJSONObject("competitions").optJSONObject(id);
        return item == null ? "" : asset(item.optString("logo"));
    }
    String competitionLogo(JSONObject match) {
        String local = competitionLogo(competition(match).id);
        // A bundled asset is preferred; otherwise the logo URL carried on the match is used.
        return local.isEmpty() ? match.optString("competitionLogo") : local;
    }
    String teamLogo(JSONObject match, String field) {
        JSONObject teams = assets.optJSONObject("teams");
        JSONObject team = teams == null ? null : teams.optJSONObject(match.optString(field));
        String local = team == null ? "" : asset(team.optString("logo"));
        // With field "home", the team key is read from match.home and the fallback from
        // match.homeLogo.
        return local.isEmpty() ? match.optString(field + "Logo") : local;
    }
    /**
     * Only paths under logos/ with no ".." become asset URIs, such as "logos/x.png" to
     * "asset:sports/logos/x.png". Any other path gives an empty string.
     */
    private String asset(String path) { return path.startsWith("logos/") && !path.contains("..") ? "asset:sports/" + path : ""; }

    String name(String source, boolean arabic) {
        // When not Arabic, the source is returned unchanged, and null always becomes an empty
        // string.
        if (!arabic || source == null || source.isEmpty()) return source == null ? "" : source;
        String exact = names.optString(source, ""); if (!exact.isEmpty()) return exact;
        // Runs of ASCII and accented Latin letters are replaced one by one. Spaces, digits and
        // punctuation between them are copied through unchanged by appendReplacement and
        // appendTail.
        Matcher match = Pattern.compile("[A-Za-z\\u00c0-\\u024f]+").matcher(source);
        StringBuffer output = new StringBuffer();
        while (match.find()) {
            String word = match.group(), translated = names.optString(word, "");
            // quoteReplacement keeps a "$" or "\" in the replacement text from being read as a
            // group reference.
            match.appendReplacement(output, Matcher.quoteReplacement(translated.isEmpty() ? transliterate(word) : translated));
        }
        match.appendTail(output);
        return output.toString();
    }

    /**
     * Accents are removed by NFD decomposition and stripping combining marks, and the result is
     * lowercased. At each position the multi-letter rules are tried before single letters. For
     * example, "Schalke" matches "sch" first, then maps a, l, k and e singly.
     */
    private static String transliterate(String value) {
        String lower = Normalizer.normalize(value, Normalizer.Form.NFD)
            .replaceAll("\\p{M}", "").toLowerCase(Locale.ROOT);
        // latin and arabic are index-aligned, and the first matching rule wins, so "sch" must stay
        // ahead of "sh" and "ch".
        String[] latin = {"sch", "sh", "ch", "ph", "th", "kh", "gh", "qu", "ck", "oo", "ee", "ou", "ai"};
        String[] arabic = {"ش", "ش", "تش", "ف", "ث", "خ", "غ", "ك", "ك", "و", "ي", "و", "اي"};
        String single = "abcdefghijklmnopqrstuvwxyz";
        // The 26 values are aligned by index with the letters in single.
        String[] values = {"ا", "ب", "ك", "د", "ي", "ف", "غ", "ه", "ي", "ج", "ك", "ل", "م", "ن", "و", "ب", "ق", "ر", "س", "ت", "و", "ف", "و", "كس", "ي", "ز"};
        StringBuilder output = new StringBuilder();
        for (int index = 0; index < lower.length(); ) {
            boolean done = false;
            for (int rule = 0; rule < latin.length; rule++) if (lower.startsWith(latin[rule], index)) {
                output.append(arabic[rule]); index += latin[rule].length(); done = true; break;
            }
            if (done) continue;
            // The index always advances, so characters outside a–z that survive accent stripping
            // are dropped.
            int position = single.indexOf(lower.charAt(index++));
            if (position >= 0) output.append(values[position]);
        }
        return output.toString();
    }

    static String quality(String value, boolean arabic) {
        // Outside Arabic, only "Original" is renamed, to "Source"; other values pass through.
        if (!arabic) return value.equals("Original") ? "Source" : value;
        switch (value) {
            case "Auto": return "تلقائي";
            case "SD": return "جودة عادية";
            case "HD": return "عالية الدقة";
            case "FHD": return "عالية الدقة بالكامل";
            case "4K": case "UHD": return "فائقة الدقة";
            case "Original": return "جودة المصدر";
            default: return value;
        }
    }
    static String position(String value, boolean arabic) {
        if (!arabic) return value;
        switch (value) {
            case "GK": case "G": return "حارس";
            case "DEF": case "D": case "DF": return "دفاع";
            case "MID": case "M": case "MF": return "وسط";
            case "ATT": case "F": case "FW": return "هجوم";
            case "Sub": return "بديل";
            // Unknown positions give an empty string in Arabic, while non-Arabic callers get the
            // raw value back.
            default: return "";
        }
    }
}
