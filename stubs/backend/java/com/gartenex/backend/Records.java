package com.gartenex.backend;

import java.io.StringReader;
import java.time.Instant;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

/**
 * What the app uploads after a session (SessionRecord XML, core/engine/logger/business) and what the server
 * makes of it: the next training session or the vision measurements and the VisionState answer.
 */
final class Records {
    private Records() { }

    /** Thrown for a record that cannot be used; the server answers Code 5020. */
    static final class Corrupted extends Exception {
        private static final long serialVersionUID = 1L;

        Corrupted(String message) { super(message); }
    }

    record Block(String type, int original, float thr, int rt, int ntrial, int nscc, int nerr, String exit) { }

    record Upload(int userId, int session, long totalTime, int day, int month, int year, String hour,
                  int totalScore, int frequencyBonus, int stars, float difficulty, String programStatus,
                  String vtType, long creation, List<Block> blocks) {
        String key(String kind) { return kind + ":" + session + ":" + creation; }

        Block last(String type) {
            Block found = null;
            for (Block b : blocks) if (b.type().equalsIgnoreCase(type)) found = b;
            return found;
        }
    }

    static Upload parse(String xml) throws Corrupted {
        if (xml == null || xml.isBlank()) throw new Corrupted("XmlData is empty");
        Element root;
        try {
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            DocumentBuilder builder = f.newDocumentBuilder();
            builder.setErrorHandler(new DefaultHandler());    // throws on fatal errors, prints nothing
            root = builder.parse(new InputSource(new StringReader(xml))).getDocumentElement();
        } catch (Exception e) {
            throw new Corrupted("XmlData is not XML: " + e.getMessage());
        }
        if (!"Session".equals(root.getTagName())) throw new Corrupted("root is not <Session>");
        List<Block> blocks = new ArrayList<>();
        Element list = child(root, "Blocks");
        if (list != null)
            for (Node n = list.getFirstChild(); n != null; n = n.getNextSibling())
                if (n instanceof Element b && "Block".equals(b.getTagName()))
                    blocks.add(new Block(b.getAttribute("type"), (int) num(b.getAttribute("block"), -1),
                            (float) num(text(b, "thr"), 0), (int) num(text(b, "RT"), 0),
                            (int) num(text(b, "ntrial"), 0), (int) num(text(b, "nscc"), 0),
                            (int) num(text(b, "nerr"), 0), text(b, "ExitReason")));
        if (blocks.isEmpty()) throw new Corrupted("record has no blocks");
        return new Upload((int) num(text(root, "UserID"), 0), (int) num(text(root, "Session"), -1),
                (long) num(text(root, "TOTALSESSIONTIME"), 0), (int) num(text(root, "Day_Stamp"), 0),
                (int) num(text(root, "Month_Stamp"), 0), (int) num(text(root, "Year_Stamp"), 0),
                text(root, "Hour_Stamp"), (int) num(text(root, "Total_Score"), 0),
                (int) num(text(root, "Frequency_Bonus"), 0), (int) num(text(root, "Stars"), 1),
                (float) num(text(root, "TotalDifficultiesAverage"), Float.NaN), text(root, "ProgramStatus"),
                text(root, "VTType"), (long) num(text(root, "CreationTimeStamp"), 0), blocks);
    }

    // ---------------------------------------------------------------------------------------------
    // Training record (SetPsyData): history, totals, segments, achievements, next session
    // ---------------------------------------------------------------------------------------------

    static void applyTraining(Program program, User user, Upload up, Instant created, ZoneId zone) {
        int seg = user.currentSegment(program);
        boolean wasComplete = user.programComplete(program);
        boolean segmentDone = false;
        if (!wasComplete) {
            user.segmentSessions[seg]++;
            segmentDone = user.segmentSessions[seg] >= program.segments.get(seg).sessions();
        }
        int score = up.totalScore() + up.frequencyBonus();
        float brainSpeed = meanRt(up.blocks());

        ZonedDateTime local = created.atZone(zone);
        boolean stampsOk = up.year() > 2000 && up.month() >= 1 && up.month() <= 12 && up.day() >= 1 && up.day() <= 31;
        String date = stampsOk ? String.format(Locale.ROOT, "%04d/%02d/%02d", up.year(), up.month(), up.day())
                : local.format(DateTimeFormatter.ofPattern("yyyy/MM/dd"));
        String time = up.hour() != null && up.hour().matches("\\d{2}:\\d{2}.*") ? up.hour().substring(0, 5)
                : local.format(DateTimeFormatter.ofPattern("HH:mm"));
        long t = Math.max(0, up.totalTime());
        Map<String, String> entry = new LinkedHashMap<>();
        entry.put("Num", String.valueOf(user.sessionId));
        entry.put("Date", date);
        entry.put("Time", time);
        entry.put("Duration", String.format(Locale.ROOT, "%02d:%02d:%02d", t / 3600, t / 60 % 60, t % 60));
        entry.put("Difficulty", num(Float.isFinite(up.difficulty()) ? up.difficulty() : null));
        entry.put("Score", String.valueOf(score));
        entry.put("Stars", String.valueOf(Math.max(1, Math.min(3, up.stars()))));
        entry.put("BrainSpeed", num(brainSpeed > 0 ? brainSpeed : null));
        entry.put("Milestone", String.valueOf(segmentDone ? seg + 1 : 0));
        entry.put("ClusterSpeed", "n/a");
        entry.put("ClusterDifficulty", "n/a");
        entry.put("myVisionImprovement", num(user.lastVisionImprovement));
        user.history.add(entry);
        user.lastVisionImprovement = null;

        // achievements: the last one written is the one the app celebrates
        user.achievements.clear();
        user.achievements.add(new String[] {"Session", "complete", String.valueOf(user.sessionId)});
        if (user.bestScore > 0 && score > user.bestScore)
            user.achievements.add(new String[] {"Score", "improvement", num((score - user.bestScore) / (float) user.bestScore)});
        int before = colorBand(program, user.totalScore);
        user.totalScore += score;
        user.bestScore = Math.max(user.bestScore, score);
        int after = colorBand(program, user.totalScore);
        if (after > before) user.achievements.add(new String[] {"Color", "reached", String.valueOf(after)});
        if (segmentDone) {
            user.achievements.add(new String[] {"Segment", "complete", String.valueOf(seg + 1)});
            user.queueMessage(4);
        }

        for (Block b : up.blocks())
            if (Float.isFinite(b.thr()) && b.thr() > 0) user.lastThreshold.put(b.original(), b.thr());
        if (brainSpeed > 0) {
            String day = local.toLocalDate().toString();
            if (user.brainSpeedBase == null) { user.brainSpeedBase = brainSpeed; user.brainSpeedBaseDate = day; }
            user.brainSpeedCurrent = brainSpeed;
            user.brainSpeedDate = day;
        }
        user.sessionId++;
        issueSession(program, user, Instant.now());
    }

    /** New validity window for the session on offer, on the real clock. */
    static void issueSession(Program program, User user, Instant now) {
        user.validFrom = now.minusSeconds(60);
        user.recommendedAfter = user.sessionId <= 1 ? now
                : user.programComplete(program) ? now.plusSeconds(86400L * program.maintenance.path("everyDays").asInt(3))
                : now.plusSeconds(3600L * program.recommendedAfterHours);
        user.validTill = now.plusSeconds(86400L * program.validDays);
    }

    private static int colorBand(Program program, int total) {
        return program.targetScore <= 0 ? 0 : Math.min(5, (int) (5L * total / program.targetScore));
    }

    private static float meanRt(List<Block> blocks) {
        float sum = 0;
        int n = 0;
        for (Block b : blocks) if (b.rt() > 0) { sum += b.rt(); n++; }
        return n == 0 ? 0 : sum / n;
    }

    // ---------------------------------------------------------------------------------------------
    // Vision-test record (SetVTestData): measurements and VisionState
    // ---------------------------------------------------------------------------------------------

    /** Updates the user's measurements from the record and returns the VisionState to answer. */
    static Map<String, Object> applyVisionTest(Program program, User user, Upload up, Instant created, ZoneId zone) {
        Block size = up.last("Size"), contrast = up.last("Contrast"), rt = up.last("RT");
        String kind = rt != null ? "RT" : size != null ? "ETest" : "CS";
        String day = created.atZone(zone).toLocalDate().toString();
        boolean csOk = contrast != null && Float.isFinite(contrast.thr()) && contrast.thr() > 0
                && !"OVERFLOW".equals(contrast.exit()) && contrast.nscc() >= contrast.nerr();
        boolean rtOk = rt != null && rt.rt() > 0 && rt.nscc() * 2 >= rt.ntrial();
        boolean sizeOk = size != null && Float.isFinite(size.thr()) && size.thr() >= 0;
        boolean passed = switch (kind) {
            case "RT" -> rtOk;
            case "ETest" -> sizeOk && csOk;
            default -> csOk;
        };
        boolean firstEvaluation = switch (kind) {
            case "RT" -> user.rtBase == null;
            case "ETest" -> !user.evaluated;
            default -> user.csBase == null;
        };
        boolean initial = !user.evaluated;

        if (sizeOk) user.sizeThr = size.thr();
        if (csOk || (initial && contrast != null && contrast.thr() > 0)) {
            if (user.csBase == null) { user.csBase = contrast.thr(); user.csBaseDate = day; }
            user.csCurrent = contrast.thr();
            user.csDate = day;
        }
        if (rtOk) {
            if (user.rtBase == null) { user.rtBase = (float) rt.rt(); user.rtBaseDate = day; }
            user.rtCurrent = (float) rt.rt();
            user.rtDate = day;
        }
        Float score = score(program, user.sizeThr, user.csCurrent);
        if (user.scoreBase == null) user.scoreBase = score;
        user.scoreCurrent = score;
        Float scoreImprovement = improvement(user.scoreBase, user.scoreCurrent, false);

        boolean repeatAllowed = false;
        if (initial) {
            user.evaluated = true;
            user.evaluationDate = day;
            user.sessionId = 1;
            issueSession(program, user, Instant.now());
        } else {
            int failures = user.visionTestFailures.getOrDefault(up.session(), 0);
            repeatAllowed = !passed && failures == 0;
            if (!passed) user.visionTestFailures.put(up.session(), failures + 1);
            if (!repeatAllowed) user.visionTestDone.add(up.session());
            if (passed) user.lastVisionImprovement = scoreImprovement;
        }

        Float rtImprovement = improvement(user.rtBase, user.rtCurrent, true);
        Float csImprovement = improvement(user.csBase, user.csCurrent, true);
        Float kindImprovement = switch (kind) {
            case "RT" -> rtImprovement;
            case "ETest" -> scoreImprovement;
            default -> csImprovement;
        };
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("type", kind);
        result.put("passed", passed);
        result.put("milestone", "0");
        result.put("improvement", num(kindImprovement));
        result.put("usertype", userType(score));
        result.put("first_evaluation", firstEvaluation);
        result.put("repeat_allowed", repeatAllowed);
        Map<String, Object> state = new LinkedHashMap<>();
        state.put("VisionTestResult", result);
        Map<String, Object> scoreNode = basic(user.scoreBase, user.scoreCurrent, scoreImprovement);
        scoreNode.put("scalemin", "0");
        scoreNode.put("scalemax", "120");
        scoreNode.put("maxCrossed", String.valueOf(score != null && score >= 120));
        state.put("Score", scoreNode);
        state.put("RT", basic(user.rtBase, user.rtCurrent, rtImprovement));
        state.put("CS", basic(user.csBase, user.csCurrent, csImprovement));
        state.put("SlowReading", basic(null, null, null));
        state.put("FastReading", basic(null, null, null));
        return state;
    }

    /**
     * Overall vision score on 0..120: up to 60 for acuity (size threshold 0 = smallest E) and up
     * to 60 for contrast sensitivity (threshold at the lowest contrast of the ladder).
     */
    static Float score(Program program, Float sizeThr, Float csThr) {
        if (sizeThr == null && csThr == null) return null;
        int[] sizes = program.vtInts("sizes"), contrasts = program.vtInts("contrasts");
        double maxSizeThr = sizeToThr(sizes, sizes[sizes.length - 1]);
        double acuity = sizeThr == null || maxSizeThr <= 0 ? 0 : 60 * (1 - clamp(sizeThr / maxSizeThr));
        double cMin = contrasts[0], cMax = contrasts[contrasts.length - 1];
        double cs = csThr == null ? 0
                : 60 * (1 - clamp(Math.log10(Math.max(csThr, cMin) / cMin) / Math.log10(cMax / cMin)));
        return (float) Math.round(acuity + cs);
    }

    /** The acuity value of a size: log10(size / smallest size), so 0 is the best. */
    static double sizeToThr(int[] sizes, int size) {
        return Math.log10(size / (double) sizes[0]);
    }

    static String userType(Float score) {
        if (score == null) return "n/a";
        return score <= 36 ? "nofit" : score <= 94 ? "fit" : "prevention";
    }

    /** Fraction of improvement; for thresholds and times lower is better. */
    static Float improvement(Float base, Float current, boolean lowerIsBetter) {
        if (base == null || current == null || base == 0) return null;
        return (lowerIsBetter ? base - current : current - base) / base;
    }

    private static Map<String, Object> basic(Float base, Float current, Float improvement) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("base", num(base));
        m.put("current", num(current));
        m.put("improvement", num(improvement));
        return m;
    }

    private static double clamp(double v) {
        return Math.max(0, Math.min(1, v));
    }

    /** A float as the parser reads it (Float.valueOf), or n/a. */
    static String num(Float v) {
        if (v == null || !Float.isFinite(v)) return "n/a";
        String s = String.format(Locale.ROOT, "%.4f", v).replaceAll("0+$", "");
        return s.endsWith(".") ? s + "0" : s;
    }

    private static Element child(Element parent, String name) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
            if (n instanceof Element e && name.equals(e.getTagName())) return e;
        return null;
    }

    private static String text(Element parent, String name) {
        Element e = child(parent, name);
        return e == null ? null : e.getTextContent().trim();
    }

    private static double num(String s, double fallback) {
        if (s == null || s.isEmpty()) return fallback;
        try {
            return Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }
}
