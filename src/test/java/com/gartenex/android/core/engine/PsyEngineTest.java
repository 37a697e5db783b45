/*
 * Checks the session engine's block results and frequency bonus by playing whole sessions against
 * the local backend replacement. setUp starts the server and prepares a user with one completed
 * session before each test, and tearDown stops both afterwards. Each session's answers come from a
 * function of the current trial. assertBlocks recomputes each block's points from its trial
 * records and the score calculations in the current session data. It then compares those points,
 * the exit reason and the stars with what the engine recorded. The bonus test plays sessions back
 * to back, then moves a history entry's date back three days before one more session.
 */
package com.gartenex.android.core.engine;

import static org.junit.Assert.assertEquals;

import com.gartenex.android.TestSupport;
import com.gartenex.android.core.engine.answer.AbstractPsyEngineAnswer;
import com.gartenex.android.core.engine.answer.PsyEngineAnswerFirstSecond;
import com.gartenex.android.core.engine.answer.PsyEngineAnswerFirstSecond.PsyEngineAnswerFirstSecondEnum;
import com.gartenex.android.core.engine.block.PsyEngineBlockState.PsyEngineExitReasonEnum;
import com.gartenex.android.core.engine.logger.business.BlockRecord;
import com.gartenex.android.core.engine.logger.business.SessionRecord;
import com.gartenex.android.core.engine.logger.business.TrialRecord;
import com.gartenex.android.core.engine.trial.IPsyEngineTrial;
import com.gartenex.android.core.managers.psy.parser.PsyData;
import com.gartenex.android.core.managers.psy.parser.common.model.PsySession;
import com.gartenex.android.core.managers.psy.parser.regular.model.PsyScoreBlock;
import com.gartenex.android.core.managers.sessiondata.SessionDataManager;
import com.gartenex.android.core.service.ServiceContext;
import com.gartenex.backend.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;
import java.util.function.Function;

@RunWith(RobolectricTestRunner.class)
public class PsyEngineTest {

    private BackendServer mServer;

    @Before
    public void setUp() {
        // Started first so that the steps after it have a backend on BACKEND_PORT; tearDown stops
        // it so the next test can start one on the same port.
        mServer = BackendServer.start(TestSupport.BACKEND_PORT);
        TestSupport.launch();
        TestSupport.createUser();
        TestSupport.completeSession(false);
    }

    @After
    public void tearDown() {
        mServer.stop();
        TestSupport.endProcess();
    }

    @Test
    public void blocksEndByTheirStaircaseAndScoreByDifficulty() {
        // Always answering wrong must end every block by OVERFLOW with one star; always answering
        // right must end every block by UNDERFLOW with three stars.
        assertBlocks(trial -> wrong(trial), PsyEngineExitReasonEnum.OVERFLOW, 1);
        assertBlocks(trial -> trial.getCorrectAnswer(), PsyEngineExitReasonEnum.UNDERFLOW, 3);
        // A one-slot array lets the lambdas count their calls, because captured locals must be
        // effectively final. The count is shared and not reset, so the fourth session's parity
        // starts wherever the third session left it.
        final int[] n = {0};
        // Every fourth answer is wrong (calls 3, 7, 11, …), and that mix must end blocks by
        // MAX_REVERSALS_REACHED; a stars value of 0 accepts whatever stars a block got.
        assertBlocks(trial -> n[0]++ % 4 == 3 ? wrong(trial) : trial.getCorrectAnswer(), PsyEngineExitReasonEnum.MAX_REVERSALS_REACHED, 0);
        // Alternating wrong and right answers must end blocks by MAX_TRIALS_REACHED.
        assertBlocks(trial -> n[0]++ % 2 == 0 ? wrong(trial) : trial.getCorrectAnswer(), PsyEngineExitReasonEnum.MAX_TRIALS_REACHED, 0);
    }

    @Test
    public void frequencyBonusNeedsASessionWithinTwoDays() {
        SessionRecord first = TestSupport.playSession(true, trial -> trial.getCorrectAnswer());
        assertEquals(0, first.getFrequencyBonus());
        TestSupport.completeSession(true);
        SessionRecord next = TestSupport.playSession(true, trial -> trial.getCorrectAnswer());
        // The bonus is a tenth of the session's total, truncated by the int cast: a total of 345
        // gives 0.1 × 345 = 34.5, so 34.
        assertEquals((int) (0.1f * next.getTotalPoints()), next.getFrequencyBonus());

        // The entry at index 0 of the history by number is moved back 3 × 86 400 000 ms, three
        // days, so the session played next must get no bonus.
        PsySession last = data().getSessionsHistory().getSessionByNum().get(0);
        last.setDateFormatted(new Date(last.getDateFormatted().getTime() - 3 * 86400000L));
        assertEquals(0, TestSupport.playSession(true, trial -> trial.getCorrectAnswer()).getFrequencyBonus());
    }

    /** Plays a session; each block must end for the reason given, with the stars given (0: any). */
    private void assertBlocks(Function<IPsyEngineTrial, AbstractPsyEngineAnswer> player, PsyEngineExitReasonEnum exit, int stars) {
        // Block records are paired by index with the score blocks of the current session data, so
        // both lists must be in the same order.
        SessionRecord record = TestSupport.playSession(true, player);
        int total = 0;
        for (int i = 0; i < record.getBlockRecords().size(); i++) {
            BlockRecord block = record.getBlockRecords().get(i);
            PsyScoreBlock score = data().getRegular().getScoreCalculations().getScoreBlocks().get(i);
            int points = 0;
            for (TrialRecord trial : block.getTrialRecords()) {
                // A correct answer earns the points per click times its level's factor; levels the
                // document gives no factor (easier than the start) earn nothing.
                Float factor = score.getDifficultyFactors().get(trial.getDifficultyLevel());
                // The per-click share is computed before the factor is applied. Example: total
                // points 100, correct clicks 20 and factor 1.5 give 100 / 20 = 5, then 1.5 × 5 =
                // 7.5, which the cast truncates to 7.
                points += trial.isUserAnswerCorrect() && factor != null ? (int) (factor * (score.getTotalPoints() / score.getCorrectClicks())) : 0;
            }
            assertEquals(exit, block.getExitReason());
            assertEquals(points, block.getPoints());
            // With stars 0 the expected value is the block's own stars, so this check always
            // passes.
            assertEquals(stars == 0 ? block.getStars() : stars, block.getStars());
            total += points;
        }
        // The session total must equal the sum of the block points recomputed here.
        assertEquals(total, record.getTotalPoints());
    }

    private static AbstractPsyEngineAnswer wrong(IPsyEngineTrial trial) {
        // The cast limits this helper to trials whose correct answer is first/second; it returns
        // the other one of FIRST and SECOND.
        boolean first = ((PsyEngineAnswerFirstSecond) trial.getCorrectAnswer()).getAnswer() == PsyEngineAnswerFirstSecondEnum.FIRST;
        return new PsyEngineAnswerFirstSecond(first ? PsyEngineAnswerFirstSecondEnum.SECOND : PsyEngineAnswerFirstSecondEnum.FIRST);
    }

    private static PsyData data() {
        // Fetched anew on each call, so it gives the data as it stands after the session just
        // played.
        return ServiceContext.getService(SessionDataManager.class).getCurrentSessionData();
    }
}
