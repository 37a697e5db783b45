package com.gartenex.backend;

import java.time.Duration;
import java.time.Instant;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** Everything the stand-in server knows about one user. Guarded by the server's lock. */
final class User {
    final int id;
    final Instant created = Instant.now();
    String nickName = "", email = "", password, facebookId;
    int loginId, failedLogins, paceId;
    boolean locked;
    Integer yearOfBirth, timezoneSeconds;
    String locale = "en";
    final Map<String, Integer> answers = new LinkedHashMap<>();   // WEAR, MEDICAL, AGE, GOALS

    // trial and purchases
    boolean trialStarted;
    String trialProduct;
    final Set<String> purchased = new LinkedHashSet<>();

    // program
    boolean evaluated;
    int sessionId;                       // the Regular/SessionID on offer (1-based once evaluated)
    Instant validFrom, recommendedAfter, validTill;
    int[] segmentSessions;               // sessions done per segment
    final List<Map<String, String>> history = new ArrayList<>();  // SessionsHistory/Session attributes
    int totalScore, bestScore;
    final List<String[]> achievements = new ArrayList<>();   // {element, attribute, value}
    final Map<Integer, Float> lastThreshold = new HashMap<>();  // training block OriginalNumber -> thr
    Float brainSpeedBase, brainSpeedCurrent;
    String brainSpeedBaseDate, brainSpeedDate;

    // vision measurements: size threshold (acuity), CS threshold (%), RT (ms)
    Float sizeThr, csBase, csCurrent, rtBase, rtCurrent, scoreBase, scoreCurrent;
    String evaluationDate, csBaseDate, csDate, rtBaseDate, rtDate;
    final Set<Integer> visionTestDone = new HashSet<>();      // session ids whose periodic test arrived
    final Map<Integer, Integer> visionTestFailures = new HashMap<>();
    Float lastVisionImprovement;

    // uploads, de-duplicated by (kind, Session, CreationTimeStamp)
    final Map<String, String> uploadAnswers = new HashMap<>();  // key -> JSON answered the first time
    final List<String> uploads = new ArrayList<>();
    final Deque<Integer> pendingMessages = new ArrayDeque<>();

    User(int id, Program program) {
        this.id = id;
        this.paceId = program.defaultPace;
        this.segmentSessions = new int[program.segments.size()];
    }

    /** Queues a Dr. Sharp web message (sent once, in the next document the app receives). */
    void queueMessage(int id) {
        if (!pendingMessages.contains(id)) pendingMessages.add(id);
    }

    boolean isPurchased() {
        return !purchased.isEmpty();
    }

    boolean isBlocked(Duration trialLength) {
        return !isPurchased() && !Instant.now().isBefore(created.plus(trialLength));
    }

    boolean programComplete(Program program) {
        for (int i = 0; i < segmentSessions.length; i++)
            if (segmentSessions[i] < program.segments.get(i).sessions()) return false;
        return true;
    }

    /** Index of the first segment not completed, or the last one when all are done. */
    int currentSegment(Program program) {
        for (int i = 0; i < segmentSessions.length; i++)
            if (segmentSessions[i] < program.segments.get(i).sessions()) return i;
        return segmentSessions.length - 1;
    }

    /** The ProgramStatus display name the parser expects. */
    String programStatus(Program program) {
        if (!evaluated) return "Initial";
        if (programComplete(program)) return "Vision care";
        if (isPurchased()) return "Pro";
        return trialStarted ? "Trial" : "Vtest";
    }
}
