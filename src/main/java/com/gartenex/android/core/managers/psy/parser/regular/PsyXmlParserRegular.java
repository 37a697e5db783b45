/*
 * Reads one XML session document through a pull parser into an existing PsyRegular, filling the
 * sub-objects that PsyRegular already holds rather than creating new ones. parse walks the root's
 * children and passes each known section to a private reader, and unknown elements go to
 * mParserUtils.skip. Most readers take their attributes first, while the parser still sits on the
 * START_TAG, then loop on parser.next() until the END_TAG that closes their own element. Entries
 * keyed in a SparseArray or map replace earlier ones with the same key, while lists keep every
 * entry in document order.
 */
package com.gartenex.android.core.managers.psy.parser.regular;

import android.util.SparseArray;

import com.gartenex.android.core.managers.psy.parser.XmlPullParserUtils;
import com.gartenex.android.core.managers.psy.parser.common.model.PsyImage;
import com.gartenex.android.core.managers.psy.parser.common.model.PsyTutorial;
import com.gartenex.android.core.managers.psy.parser.common.model.PsyTutorials;
import com.gartenex.android.core.managers.psy.parser.regular.model.PsyBlock;
import com.gartenex.android.core.managers.psy.parser.regular.model.PsyGame;
import com.gartenex.android.core.managers.psy.parser.regular.model.PsyInfo;
import com.gartenex.android.core.managers.psy.parser.regular.model.PsyRegular;
import com.gartenex.android.core.managers.psy.parser.regular.model.PsyScoreBlock;
import com.gartenex.android.core.managers.psy.parser.regular.model.PsyScoreCalculations;
import com.gartenex.android.core.managers.psy.parser.regular.model.PsySessionGames;
import com.gartenex.android.core.managers.psy.parser.regular.model.PsySessionParams;
import com.gartenex.android.core.managers.psy.parser.regular.model.PsyTarget;
import com.gartenex.android.core.managers.psy.parser.visiontest.model.PsySessionImages;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class PsyXmlParserRegular {

    /**
     * Single helper shared by every reader for text, attribute and skip operations; the
     * constructor sets it, so it is non-null for the parser's lifetime.
     */
    XmlPullParserUtils mParserUtils;

    private final boolean kAdvanceTag = true;

    public PsyXmlParserRegular() {
        mParserUtils = new XmlPullParserUtils();
    }

    /**
     * Expects the parser on the root START_TAG and returns once that root's END_TAG is reached. A
     * malformed date or ID aborts the whole parse, leaving psyRegular partly filled with the
     * sections read so far.
     */
    public void parse(XmlPullParser parser, PsyRegular psyRegular) throws XmlPullParserException, IOException, ParseException {
        // Kept local, so each parse call has its own formatter, which uses the device's default
        // locale and time zone; HH means a 24-hour clock.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        // Child sections are consumed completely by their readers or by skip, so the first END_TAG
        // seen here belongs to the root element itself.
        while (parser.next() != XmlPullParser.END_TAG) {

            // Whitespace text between elements arrives as TEXT events and is ignored here.
            if (parser.getEventType() != XmlPullParser.START_TAG)
                continue;

            String lName = parser.getName();
            if (lName.equals("SessionParams")) {
                readSessionParams(parser, psyRegular.getSessionParams());

            } else if (lName.equals("ScoreCalculations")) {
                readScoreCalculations(parser, psyRegular.getScoreCalculations());

            } else if (lName.equals("Tutorials")) {
                readTutorials(parser, psyRegular.getTutorials());

            } else if (lName.equals("SessionImages")) {
                readSessionImages(parser, psyRegular.getSessionImages());

            } else if (lName.equals("Info")) {
                readInfo(parser, psyRegular.getInfo());

            } else if (lName.equals("SessionGames")) {
                readSessionGames(parser, psyRegular.getSessionGames());

            } else if (lName.equals("SessionID")) {
                // Integer.valueOf throws NumberFormatException on non-numeric text such as an
                // empty element, and that exception is not caught here.
                psyRegular.setSessionId(Integer.valueOf(mParserUtils.readText(parser)));

            } else if (lName.equals("LoginID")) {
                psyRegular.setLoginId(Integer.valueOf(mParserUtils.readText(parser)));

            } else if (lName.equals("PFileValidFrom")) {
                String pFileValidFrom = mParserUtils.readText(parser);
                // SimpleDateFormat.parse throws ParseException if the start of the text does not
                // fit the yyyy-MM-dd HH:mm:ss pattern.
                psyRegular.setValidFrom(dateFormat.parse(pFileValidFrom));

            } else if (lName.equals("PFileValidTill")) {
                String pFileValidTill = mParserUtils.readText(parser);
                psyRegular.setValidTill(dateFormat.parse(pFileValidTill));

            } else if (lName.equals("PFileRecommendedAfter")) {
                String pFileRecommendedAfter = mParserUtils.readText(parser);
                psyRegular.setRecommendedAfter(dateFormat.parse(pFileRecommendedAfter));

            } else {
                // Skipping rather than ignoring the event consumes the unknown element's whole
                // subtree, so its END_TAG cannot end this loop early.
                mParserUtils.skip(parser);
            }
        }
    }

    /**
     * Collects every Image child into the SparseArray held by sessionImages; other children are
     * skipped.
     */
    private void readSessionImages(XmlPullParser parser, PsySessionImages sessionImages) throws XmlPullParserException, IOException {
        while (parser.next() != XmlPullParser.END_TAG) {

            if (parser.getEventType() != XmlPullParser.START_TAG)
                continue;

            if (parser.getName().equals("Image"))
                readImage(parser, sessionImages.getImagesByKeyAtt());
            else
                mParserUtils.skip(parser);
        }
    }

    private void readImage(XmlPullParser parser, SparseArray<PsyImage> imagesByKeyAtt) throws XmlPullParserException, IOException {

        PsyImage image = new PsyImage();

        // Attributes can be read only while the parser is on this START_TAG, so they are read
        // before the loop moves past it.
        String imageAmpStr = parser.getAttributeValue(null, "ImageAmp");
        // A missing ImageAmp attribute gives null here, and Float.parseFloat then throws
        // NullPointerException; non-numeric text throws NumberFormatException.
        image.setImageAmp(Float.parseFloat(imageAmpStr));
        image.setKey(mParserUtils.readAttribute(parser, "Key"));

        while (parser.next() != XmlPullParser.END_TAG) {

            if (parser.getEventType() != XmlPullParser.START_TAG)
                continue;

            if (parser.getName().equals("ImageData"))
                image.setBase64Data(mParserUtils.readText(parser));
            else
                mParserUtils.skip(parser);
        }

        // The image is stored only after its ImageData child has been read; a second Image with
        // the same Key replaces the first.
        imagesByKeyAtt.put(image.getKey(), image);
    }

    /**
     * Copies the SessionParams attributes before descending, then records the Cross and Circle
     * keys and appends each Block child in order.
     */
    private void readSessionParams(XmlPullParser parser, PsySessionParams sessionParams) throws XmlPullParserException, IOException {
        sessionParams.setFixdu1st(mParserUtils.readAttribute(parser, "fixdu1st"));
        sessionParams.setMax_trials(mParserUtils.readAttribute(parser, "max_trials"));
        sessionParams.setNumIFC(mParserUtils.readAttribute(parser, "numIFC"));
        sessionParams.setPreisi(mParserUtils.readAttribute(parser, "preisi"));
        sessionParams.setRandisi(mParserUtils.readAttribute(parser, "randisi"));
        sessionParams.setStairovflows(mParserUtils.readAttribute(parser, "stairovflows"));
        sessionParams.setStairrev(mParserUtils.readAttribute(parser, "stairrev"));
        sessionParams.setStairskip(mParserUtils.readAttribute(parser, "stairskip"));
        sessionParams.setTimeBeforeTrial(mParserUtils.readAttribute(parser, "timeBeforeTrial"));
        sessionParams.setTimeBefore1stTrial(mParserUtils.readAttribute(parser, "timeBefore1stTrial"));

        while (parser.next() != XmlPullParser.END_TAG) {

            if (parser.getEventType() != XmlPullParser.START_TAG)
                continue;

            String lName = parser.getName();
            if (lName.equals("Cross"))
                sessionParams.setCrossKey(mParserUtils.readAttribute(parser, "Key", true));
            else if (lName.equals("Circle"))
                sessionParams.setCircleKey(mParserUtils.readAttribute(parser, "Key", true));
            else if (lName.equals("Block"))
                readBlock(parser, sessionParams.getBlocks());
            else
                mParserUtils.skip(parser);
        }
    }

    /**
     * Builds one PsyBlock from the Block's attributes and child elements and appends it to blocks.
     */
    private void readBlock(XmlPullParser parser, List<PsyBlock> blocks) throws XmlPullParserException, IOException {
        PsyBlock psyBlock = new PsyBlock();

        psyBlock.setInitialFrame(mParserUtils.readAttribute(parser, "InitialFrame"));
        psyBlock.setJitter(mParserUtils.readAttribute(parser, "jitter"));

        psyBlock.setMDistX(mParserUtils.readAttribute(parser, "mdistx"));
        psyBlock.setMDistY(mParserUtils.readAttribute(parser, "mdisty"));
        psyBlock.setVDistX(mParserUtils.readAttribute(parser, "vdistx"));
        psyBlock.setVDistY(mParserUtils.readAttribute(parser, "vdisty"));
        psyBlock.setMmode(mParserUtils.readAttribute(parser, "mmode"));
        psyBlock.setNDist(mParserUtils.readAttribute(parser, "ndist"));
        psyBlock.setNNumX(mParserUtils.readAttribute(parser, "nnumx"));
        psyBlock.setVMode(mParserUtils.readAttribute(parser, "vmode"));

        psyBlock.setTdu(mParserUtils.readAttribute(parser, "tdu"));
        psyBlock.setVdu(mParserUtils.readAttribute(parser, "vdu"));
        psyBlock.setVsoa(mParserUtils.readAttribute(parser, "vsoa"));
        psyBlock.setBsoa(mParserUtils.readAttribute(parser, "bsoa"));

        psyBlock.setNdu(mParserUtils.readAttribute(parser, "ndu"));
        psyBlock.setNsoa(mParserUtils.readAttribute(parser, "nsoa"));
        psyBlock.setInterisi(mParserUtils.readAttribute(parser, "interisi"));
        psyBlock.setBMode(mParserUtils.readAttribute(parser, "bmode"));
        psyBlock.setOriginalNumber(mParserUtils.readAttribute(parser, "OriginalNumber"));
        psyBlock.setNumber(mParserUtils.readAttribute(parser, "Num"));

        psyBlock.setTGor(mParserUtils.readAttribute(parser, "tgor"));
        psyBlock.setTor(mParserUtils.readAttribute(parser, "tor"));
        psyBlock.setTSigma(mParserUtils.readAttribute(parser, "tsigma"));
        psyBlock.setTLambda(mParserUtils.readAttribute(parser, "tlambda"));
        psyBlock.setTAmp(mParserUtils.readAttribute(parser, "tamp"));

        // Unlike the other attributes, vdist and mdist are parsed directly, so a missing or
        // non-numeric value throws. nmode is stored as raw text and is null when absent.
        psyBlock.setVDist(Float.valueOf(parser.getAttributeValue(null, "vdist")));
        psyBlock.setMDist(Float.valueOf(parser.getAttributeValue(null, "mdist")));
        psyBlock.setNMode(parser.getAttributeValue(null, "nmode"));

        while (parser.next() != XmlPullParser.END_TAG) {

            if (parser.getEventType() != XmlPullParser.START_TAG)
                continue;

            String lName = parser.getName();
            if (lName.equals("Crowd"))
                psyBlock.setCrowdKey(mParserUtils.readAttribute(parser, "Key", true));
            else if (lName.equals("FlankerM"))
                psyBlock.setFlankerMKey(mParserUtils.readAttribute(parser, "Key", true));
            else if (lName.equals("FlankerV"))
                psyBlock.setFlankerVKey(mParserUtils.readAttribute(parser, "Key", true));
            else if (lName.equals("Target"))
                readTarget(parser, psyBlock.getTargets());
            else
                mParserUtils.skip(parser);
        }

        // Added only after all children are read, so the list never holds a half-filled block.
        blocks.add(psyBlock);
    }

    /**
     * Reads Num and Key from the Target element and files the target under its Num.
     */
    private void readTarget(XmlPullParser parser, SparseArray<PsyTarget> targets) throws XmlPullParserException, IOException {
        PsyTarget target = new PsyTarget();
        target.setNum(mParserUtils.readAttribute(parser, "Num"));
        target.setKey(mParserUtils.readAttribute(parser, "Key", true));
        // Targets are keyed by Num, so two Target elements with Num 2 leave only the later one.
        targets.put(target.getNum(), target);
    }

    /**
     * Reads the segment attribute and turns it into an enum value with
     * PsyInfo.PsySegmentEnum.fromString.
     */
    private void readInfo(XmlPullParser parser, PsyInfo info) throws XmlPullParserException, IOException {
        String segment = parser.getAttributeValue(null, "segment");
        info.setSegment(PsyInfo.PsySegmentEnum.fromString(segment));
        // nextTag moves to the closing Info tag so parse's loop continues from there; it throws
        // XmlPullParserException if Info holds child elements or non-whitespace text.
        parser.nextTag();
    }

    private void readScoreCalculations(XmlPullParser parser, PsyScoreCalculations scoreCalculations) throws XmlPullParserException, IOException {
        while (parser.next() != XmlPullParser.END_TAG) {

            if (parser.getEventType() != XmlPullParser.START_TAG)
                continue;

            if (parser.getName().equals("ScoreBlock"))
                readScoreBlock(parser, scoreCalculations.getScoreBlocks());
            else
                mParserUtils.skip(parser);
        }
    }

    /**
     * Reads the ScoreBlock's numeric attributes, then fills its difficulty table from Diff
     * children before appending it to scoreBlocks.
     */
    private void readScoreBlock(XmlPullParser parser, List<PsyScoreBlock> scoreBlocks) throws XmlPullParserException, IOException {

        PsyScoreBlock scoreBlock = new PsyScoreBlock();

        scoreBlock.setNum(mParserUtils.readAttribute(parser, "Num"));
        scoreBlock.setOriginalNumber(mParserUtils.readAttribute(parser, "OriginalNumber"));
        scoreBlock.setCorrectClicks(mParserUtils.readAttribute(parser, "CorrectClicks"));
        scoreBlock.setTotalPoints(mParserUtils.readAttribute(parser, "TotalPoints"));

        // The table is filled in place, so the entries land in scoreBlock without a setter call.
        SparseArray<Float> difficultyFactors = scoreBlock.getDifficultyFactors();

        while (parser.next() != XmlPullParser.END_TAG) {

            if (parser.getEventType() != XmlPullParser.START_TAG)
                continue;

            // For Diff Factor of 1.5 and Value of 3, the table gains 3 mapped to 1.5f; a later
            // Diff with Value 3 overwrites that entry.
            if (parser.getName().equals("Diff")) {
                // Factor must be present and numeric; null makes Float.parseFloat throw
                // NullPointerException.
                String factor = parser.getAttributeValue(null, "Factor");
                Float factorFloat = Float.parseFloat(factor);

                int value = mParserUtils.readAttribute(parser, "Value", true);

                difficultyFactors.put(value, factorFloat);
            } else
                mParserUtils.skip(parser);
        }

        // Score blocks keep document order, and duplicate Num values are all kept.
        scoreBlocks.add(scoreBlock);
    }


    /**
     * Registers each Game element by name and skips everything else.
     */
    private void readSessionGames(XmlPullParser parser, PsySessionGames sessionGames)
    throws XmlPullParserException, IOException {

        while (parser.next() != XmlPullParser.END_TAG) {

            if (parser.getEventType() != XmlPullParser.START_TAG)
                continue;

            if (parser.getName().equals("Game")) {
                readGame(parser, sessionGames.getGames());
                mParserUtils.skip(parser);
            } else
                mParserUtils.skip(parser);
        }
    }


    /**
     * Reads only the name attribute and leaves the parser where it is. readSessionGames then
     * moves the parser to the Game end tag inside its loop.
     */
    private void readGame(XmlPullParser parser, Map<String, PsyGame> games)  {

        PsyGame game = new PsyGame();

        String name = parser.getAttributeValue(null, "name");
        game.setName(name);
        // Games are keyed by name, so a repeated name keeps only the last Game.
        games.put(game.getName(), game);
    }

    /**
     * Appends every Tutorial child to the tutorials list in document order and skips other
     * elements.
     */
    private void readTutorials(XmlPullParser parser, PsyTutorials tutorials) throws XmlPullParserException, IOException {
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG)
                continue;

            if (parser.getName().equals("Tutorial"))
                readTutorial(parser, tutorials.getTutorials());
            else
                mParserUtils.skip(parser);
        }
    }

    /**
     * Reads the name, force and block attributes of one Tutorial element into a new PsyTutorial.
     */
    private void readTutorial(XmlPullParser parser, List<PsyTutorial> tutorials) throws XmlPullParserException, IOException {
        PsyTutorial tutorial = new PsyTutorial();
        // name is read as raw text and is null when the attribute is absent.
        tutorial.setName(parser.getAttributeValue(null, "name"));
        tutorial.setForce(mParserUtils.readBooleanAttribute(parser, "force"));
        tutorial.setBlock(mParserUtils.readAttribute(parser, "block", true));

        // Duplicate tutorial names are all kept because tutorials is a list, not a keyed map.
        tutorials.add(tutorial);
    }
}
