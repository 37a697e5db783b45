/*
 * Tests how SessionDataManager delivers a mandatory first-evaluation record as the server goes
 * down and comes back. Also tests how PsyXmlParser reads session documents served by the backend
 * replacement after they are rewritten into other valid forms. Each test starts its own server.
 * tearDown stops it only when one was started, and always ends the app process.
 */
package com.gartenex.android.core.managers.sessiondata;

import static com.gartenex.android.TestSupport.BACKEND_PORT;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.gartenex.android.TestSupport;
import com.gartenex.android.core.engine.logger.business.SessionRecord;
import com.gartenex.android.core.managers.psy.parser.PsyData;
import com.gartenex.android.core.managers.psy.parser.PsyXmlParser;
import com.gartenex.android.core.managers.psy.parser.common.model.PsyUserStatus.PsyProgramStatusEnum;
import com.gartenex.android.core.managers.psy.parser.visiontest.model.PsyVisionTest.PsyVTTypeEnum;
import com.gartenex.android.core.managers.questionnaire.QuestionnaireManager.QuestionsEnum;
import com.gartenex.android.core.managers.sessiondata.SessionDataDeliveryEvent.DeliveryResult;
import com.gartenex.android.core.service.ServiceContext;
import com.gartenex.backend.BackendServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class SessionDataManagerTest {

    private BackendServer mServer;

    @After
    public void tearDown() {
        // mServer stays null if a test fails before starting a server.
        if (mServer != null) {
            mServer.stop();
        }
        TestSupport.endProcess();
    }

    /** A first evaluation's record is kept while it can't be sent, and dropped once the server calls it corrupted (5020). */
    @Test
    public void evaluationRecordKeptOnFailureAndDroppedOnCorruptedCode() {
        mServer = BackendServer.start(BACKEND_PORT);
        TestSupport.launch();
        TestSupport.createUser();
        final SessionDataManager manager = ServiceContext.getService(SessionDataManager.class);
        // a record of the first evaluation that holds no test blocks
        final SessionRecord record = new SessionRecord();
        // The user id comes from the current profile, so the record belongs to the user just
        // created.
        record.setUserId(manager.getCurrentSessionData().getUserData().getUserProfile().getUserId());
        record.setProgramStatus(PsyProgramStatusEnum.INITIAL);
        record.setVTtype(PsyVTTypeEnum.ETEST);
        record.setHour("12:00:00");

        // With the server stopped, the first delivery must fail while the record stays pending.
        mServer.stop();
        assertEquals(DeliveryResult.FAILED, TestSupport.awaitDelivery(() -> manager.setMandatorySessionResults(record)).getDeliveryResult());
        assertTrue(manager.isMandatorySessionResultsAvailable());

        // Once the server is back, the first refresh sends the pending record; it still reports
        // FAILED, but afterwards nothing is pending.
        mServer = BackendServer.start(BACKEND_PORT);
        assertEquals(DeliveryResult.FAILED, TestSupport.awaitDelivery(() -> manager.refreshSessionData()).getDeliveryResult());
        assertFalse(manager.isMandatorySessionResultsAvailable());
        // with nothing left to send, a refresh loads the session data
        assertEquals(DeliveryResult.SUCCESSFUL_FRESH, TestSupport.awaitDelivery(() -> manager.refreshSessionData()).getDeliveryResult());
    }

    /**
     * A document is read whole with the practice board's circle first, with answers to only some
     * questions, and with more than one game.
     */
    @Test
    public void sessionDocumentIsReadWholeInEachValidForm() {
        mServer = BackendServer.start(BACKEND_PORT);
        TestSupport.launch();
        TestSupport.createUser();
        int userId = mServer.userIds().get(0);
        // The first regex swaps the first Cross element with the Circle element after it, keeping
        // the whitespace between them; the second replaces the first Q1Answers text with answers
        // to just two questions.
        PsyData data = parse(mServer.sessionDocument(userId)
                .replaceFirst("(<Cross[^>]*/>)(\\s*)(<Circle[^>]*/>)", "$3$2$1")
                .replaceFirst("<Q1Answers>[^<]*</Q1Answers>", "<Q1Answers>WEAR:1;GOALS:2</Q1Answers>"));
        // The image with key attribute 900 must still be found, and the settings must still be
        // read, after the reordering.
        assertNotNull(data.getVisionTest().getSessionImages().getImagesByKeyAtt().get(900));
        assertNotNull(data.getSettings().getMaintenance());
        // GOALS:2 from the rewritten answers must land at the GOALS ordinal of the answers array.
        assertEquals(2, data.getUserData().getUserProfile().getQuestionnaireAnswers().getQAnswers()[QuestionsEnum.GOALS.ordinal()].getAnswer());

        // After a completed session the document is read through getRegular(), and its empty
        // SessionGames element is replaced with two Game elements.
        TestSupport.completeSession(false);
        data = parse(mServer.sessionDocument(userId)
                .replace("<SessionGames/>", "<SessionGames><Game name=\"a\"/><Game name=\"b\"/></SessionGames>"));
        assertEquals(2, data.getRegular().getSessionGames().getGames().size());
        assertTrue(data.getRegular().getSessionImages().getImagesByKeyAtt().size() > 0);
        assertNotNull(data.getSettings().getMaintenance());
    }

    private static PsyData parse(String document) {
        // The string is encoded as UTF-8 bytes and fed to the parser as a stream.
        return new PsyXmlParser().parse(new ByteArrayInputStream(document.getBytes(StandardCharsets.UTF_8)));
    }
}
