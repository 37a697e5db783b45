/*
 * Turns the XML for a vision test into a PsyVisionTest, filling objects that the result already
 * owns. parse reads the header attributes and then dispatches each child element to a private
 * reader. Some readers loop over their own children in the same way, for example transitions to
 * transition and ETestData to Test. Every reader relies on one rule: it must leave the parser on
 * the end tag of the element it was given. That lets the caller's next call to next() move on to a
 * sibling or reach the parent's end tag. All attribute and text handling goes through one shared
 * XmlPullParserUtils instance.
 */
package com.gartenex.android.core.managers.psy.parser.visiontest;

import android.util.SparseArray;

import com.gartenex.android.core.managers.psy.parser.XmlPullParserUtils;
import com.gartenex.android.core.managers.psy.parser.common.model.PsyImage;
import com.gartenex.android.core.managers.psy.parser.common.model.PsyTutorial;
import com.gartenex.android.core.managers.psy.parser.common.model.PsyTutorials;
import com.gartenex.android.core.managers.psy.parser.visiontest.model.PsyChangingContrastBlock;
import com.gartenex.android.core.managers.psy.parser.visiontest.model.PsyChangingSizeBlock;
import com.gartenex.android.core.managers.psy.parser.visiontest.model.PsyConvertSize2Thr;
import com.gartenex.android.core.managers.psy.parser.visiontest.model.PsyETestData;
import com.gartenex.android.core.managers.psy.parser.visiontest.model.PsyPracticeBoard;
import com.gartenex.android.core.managers.psy.parser.visiontest.model.PsyRule;
import com.gartenex.android.core.managers.psy.parser.visiontest.model.PsyRules;
import com.gartenex.android.core.managers.psy.parser.visiontest.model.PsySessionImages;
import com.gartenex.android.core.managers.psy.parser.visiontest.model.PsySessionImages.PsyImageKey;
import com.gartenex.android.core.managers.psy.parser.visiontest.model.PsyTest;
import com.gartenex.android.core.managers.psy.parser.visiontest.model.PsyTest.PsyTestTypeEnum;
import com.gartenex.android.core.managers.psy.parser.visiontest.model.PsyTransition;
import com.gartenex.android.core.managers.psy.parser.visiontest.model.PsyTransitions;
import com.gartenex.android.core.managers.psy.parser.visiontest.model.PsyVisionTest;
import com.gartenex.android.core.managers.psy.parser.visiontest.model.PsyVisionTest.PsyVTTypeEnum;

import java.io.IOException;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class PsyXmlParserVisionTest
{
    /**
     * Passed as the extra argument to readAttribute only on the last attribute read from an
     * element whose reader makes no other call that moves the parser, such as Test, transition,
     * Rule, Tutorial, Cross and Circle.
     */
    private final boolean kAdvanceTag = true;
    /**
     * Helper shared by every reader in this class. One is created per parser object in the
     * constructor.
     */
    XmlPullParserUtils mParserUtils;
    
    public PsyXmlParserVisionTest()
    {
        mParserUtils = new XmlPullParserUtils();
    }
    
    /**
     * The parser must be on the start tag of the vision test element when this is called, because
     * the attributes are read from the current event before any call to next(). Children go into
     * the getters' containers on result, so result must already hold those containers.
     */
    public void parse(XmlPullParser parser, PsyVisionTest result) throws XmlPullParserException, IOException
    {        
        String typeStr = parser.getAttributeValue(null, "vtType");
        // An unknown or missing vtType gives null, which is turned into an unchecked
        // InvalidParameterException. This stops parsing before any field of result is set.
        PsyVTTypeEnum type = PsyVTTypeEnum.fromString(typeStr);
        if (type == null)
        {
            throw new InvalidParameterException("vtType can not be converted to enum, vtType: " + typeStr);
        }
        result.setVTType(type);
        
        // A type of NONE keeps only the type and skips every size and level attribute. Its child
        // elements are still read below.
        if (type != PsyVTTypeEnum.NONE)
        {
            result.setVTSize( mParserUtils.readAttribute(parser, "vtSize") );
            result.setVTMaxSize( mParserUtils.readAttribute(parser, "vtMaxSize") );
            result.setRTSize( mParserUtils.readAttribute(parser, "rtSize") );
            result.setTotalBlocks( mParserUtils.readAttribute(parser, "totalBlocks") );
            // Float.valueOf throws if csLevel1 or csLevel2 is absent (null) or not numeric. Only
            // the other attributes go through the helper.
            result.setCSLevel1(Float.valueOf(parser.getAttributeValue(null, "csLevel1")));
            result.setCSLevel2(Float.valueOf(parser.getAttributeValue(null, "csLevel2")));
        }
        
        // The RT-only attributes are read in addition to the ones above, because RT is also not
        // NONE.
        if (type == PsyVTTypeEnum.RT)
        {
            // rtContrast may be written as a decimal. It is rounded to the nearest integer, so
            // "2.6" is stored as 3 and "2.4" as 2.
            result.setRTContrast(Math.round(Float.valueOf(parser.getAttributeValue(null, "rtContrast"))));
            result.setRTCrowded( mParserUtils.readBooleanAttribute(parser, "rtCrowded") );
            result.setRTDeltaRatio( mParserUtils.readFloatAttribute(parser, "rtDeltaRatio") );
            result.setRTFirstTime( mParserUtils.readBooleanAttribute(parser, "rtFirstTime") );
            result.setRTnnmumx( mParserUtils.readAttribute(parser, "rtNnumx") );
        }
        
        // Each next() either ends the element or yields an event. Text and other events between
        // children are passed over, and only start tags are dispatched. The first END_TAG seen
        // here belongs to this element, as long as every child reader has consumed its own end
        // tag.
        while (true) 
        {
            if (parser.next() == XmlPullParser.END_TAG)
            {
                break;
            }
            
            if(parser.getEventType() != XmlPullParser.START_TAG) 
            {
                continue;
            }
            
            String tagName = parser.getName();
            
            // Tag names are compared case-sensitively, so "transitions" is lower case while the
            // other tags start with a capital.
            if (tagName.equals("transitions"))
            {
                // A transitions element may appear more than once. Each one is added as a separate
                // entry to the result's list.
                readTransitions( parser, result.getTransitions() );
            }
            else if (tagName.equals("Tutorials"))
            {
                readTutorials( parser, result.getTutorials() );
            }
            else if (tagName.equals("ConvertSize2Thr"))
            {
                readConvertSize2Thr( parser, result.getConvertSize2Thr() );
            }
            else if (tagName.equals("ETestData"))
            {
                readETestData( parser, result.getETestData() );
            }
            else if (tagName.equals("SessionImages"))
            {
                readSessionImages( parser, result.getSessionImages() );
            }
            else if (tagName.equals("ChangingSizeBlock"))
            {
                readChangingSizeBlock( parser, result.getChangingSizeBlock() );
            }
            else if (tagName.equals("ChangingContrastBlock"))
            {
                readChangingContrastBlock( parser, result.getChangingContrastBlock() );
            }
            else if (tagName.equals("PracticeBoard"))
            {
                readPracticeBoard( parser, result.getPracticeBoard() );
            }
            else if (tagName.equals("SessionID"))
            {
                // readText supplies the element's text, and Integer.valueOf throws
                // NumberFormatException if that text is empty or not an integer.
                result.setSessionId(Integer.valueOf( mParserUtils.readText(parser) ));
            }
            else if (tagName.equals("LoginID"))
            {
                result.setLoginId(Integer.valueOf( mParserUtils.readText(parser) ));
            }
            else if (tagName.equals("Rules"))
            {
                readRules( parser, result.getRules() );
            }
            else 
            {
                // Any unrecognised child is skipped whole, including its children, which keeps the
                // loop's end-tag rule true.
                mParserUtils.skip(parser);
            }
        }
    }

    /**
     * Only the comma-separated Contrast attribute is read, and values are appended to any already
     * in the list. With "95,92,89" the list grows by 95, 92 and 89, in that order.
     */
    private void readChangingContrastBlock(XmlPullParser parser, PsyChangingContrastBlock result) throws XmlPullParserException, IOException
    {
//        <ChangingContrastBlock Contrast="95,92,89,83,77,71,65,59,53,47,41,35,29,23,17,11">
//        </ChangingContrastBlock>
        List<Integer> contrasts = result.getContrasts();
        String contrastStr = parser.getAttributeValue(null, "Contrast");
        // A missing attribute makes split fail on null. An empty item, such as one caused by a
        // trailing comma, makes Integer.valueOf throw.
        for (String c : contrastStr.split(","))
        {
            contrasts.add(Integer.valueOf(c));
        }
        // The element has no content, so nextTag() moves from its start tag to its end tag. This
        // meets the rule the caller's loop depends on.
        parser.nextTag();
    }

    /**
     * Reads one Contrast value plus the comma-separated Size list, which is appended to the
     * existing sizes in order. It ends with nextTag() in the same way as the contrast block.
     */
    private void readChangingSizeBlock(XmlPullParser parser, PsyChangingSizeBlock result) throws XmlPullParserException, IOException
    {
//        <ChangingSizeBlock Contrast="43" Size="97,90,83,75,68,60,53,45,38,30,23,15,8">
//        </ChangingSizeBlock>
        List<Integer> sizes = result.getSizes();
        result.setContrast( mParserUtils.readAttribute(parser, "Contrast") );
        String sizeStr = parser.getAttributeValue(null, "Size");
        for (String s : sizeStr.split(","))
        {
            sizes.add(Integer.valueOf(s));
        }
        parser.nextTag();
    }

    /**
     * Copies the fourteen numeric attributes one by one and then indexes every nested Test through
     * readTest. The attributes must be read first, while the parser is still on the ETestData
     * start tag.
     */
    private void readETestData(XmlPullParser parser, PsyETestData result) throws XmlPullParserException, IOException
    {
//        <ETestData BottomTouch="0" LeftTouch="4" RightTouch="4" TopTouch="0" Total="8" fixdu1st="240" preisi="300" randisi="240" stair="0" stairovflows="6" stairunflws="6" max_trials="16" timeBeforeTrial="300" timeBefore1stTrial="100">
//        </ETestData>
        result.setBottomTouch( mParserUtils.readAttribute(parser, "BottomTouch") );
        result.setLeftTouch( mParserUtils.readAttribute(parser, "LeftTouch") );
        result.setRightTouch( mParserUtils.readAttribute(parser, "RightTouch") );
        result.setTopTouch( mParserUtils.readAttribute(parser, "TopTouch") );
        result.setTotal( mParserUtils.readAttribute(parser, "Total") );
        result.setFixdu1st( mParserUtils.readAttribute(parser, "fixdu1st") );
        result.setPreisi( mParserUtils.readAttribute(parser, "preisi") );
        result.setRandisi( mParserUtils.readAttribute(parser, "randisi") );
        result.setStair( mParserUtils.readAttribute(parser, "stair") );
        result.setStairovflows( mParserUtils.readAttribute(parser, "stairovflows") );
        result.setStairunflws( mParserUtils.readAttribute(parser, "stairunflws") );
        result.setMax_trials( mParserUtils.readAttribute(parser, "max_trials") );
        result.setTimeBeforeTrial( mParserUtils.readAttribute(parser, "timeBeforeTrial") );
        result.setTimeBefore1stTrial( mParserUtils.readAttribute(parser, "timeBefore1stTrial") );
        
        while (true) 
        {
            if (parser.next() == XmlPullParser.END_TAG)
            {
                break;
            }
            
            if(parser.getEventType() != XmlPullParser.START_TAG)
            {
                continue;
            }
            
            String tagName = parser.getName();
            
            if(tagName.equals("Test"))
            {
                readTest(parser, result.getTestsByNum(), result.getTestsByOriginalNum(),  result.getTestsByType());
            }
            else 
            {
                mParserUtils.skip(parser);
            }
        }
    }

    /**
     * readImageHelper has to fill the image first, because both map keys come from its Key, Size
     * and Contrast fields.
     */
    private void readImage(XmlPullParser parser, SparseArray<PsyImage> imagesByKey, Map<PsyImageKey,PsyImage> imagesByCustomKey) throws XmlPullParserException, IOException
    {
//        <Image Key="12" Contrast="59" Size="35" Width="146" Height="171" ColorScale="0" ImageZipSize="4327" ImageRawSize="75087" >
//            <ImageData>
//            <![CDATA[...base64 data of zipped image data]]>
//            </ImageData>
//        </Image>
        
        PsyImage image = new PsyImage();
        readImageHelper(parser, image);
        // Images are indexed twice: by their Key attribute, and by the pair of size and contrast.
        // If a later image has the same pair or the same Key, it replaces the earlier one in that
        // map.
        PsyImageKey key = new PsyImageKey(image.getSize(), image.getContrast());
        imagesByCustomKey.put(key, image);
        imagesByKey.put(image.getKey(), image);
    }

    /**
     * Each test is indexed by Num and by OriginalNum. A duplicate number in either index replaces
     * the earlier test. The type map receives at most one test.
     */
    private void readTest(XmlPullParser parser, SparseArray<PsyTest> testsByNum, SparseArray<PsyTest> testsByOriginalNum, Map<PsyTestTypeEnum, PsyTest> testsByType) throws XmlPullParserException, IOException
    {
//        <Test Type="Static Unknown" Contrast="2.25" Size="35" Num="14" Crowded="1" DeltaRatio="0.4000" 
//        OriginalNum="4" tdu="240" nnumx="11" RuleId="1" Stairrev="13" Stairskip="99" InitialFrame="2">
//        </Test>
        PsyTest test = new PsyTest();
        String typeStr = parser.getAttributeValue(null, "Type");
        PsyTestTypeEnum type = PsyTestTypeEnum.fromString(typeStr);
        // Unknown or missing Type strings are rejected with an unchecked exception. This happens
        // before any test is added to the maps.
        if(null == type)
        {
            throw new InvalidParameterException("Type can not be converted to enum, type: " + typeStr);
        }
        test.setType(type);
        // Contrast is read only for tests that change by size, and Size only for tests that change
        // by contrast. The fixed value is the one the test does not vary.
        if(type == PsyTestTypeEnum.CHANGE_BY_SIZE)
            test.setContrast( mParserUtils.readAttribute(parser, "Contrast") );

        if(type == PsyTestTypeEnum.CHANGE_BY_CONTRAST)
            test.setSize( mParserUtils.readAttribute(parser, "Size") );
        
        test.setNumber( mParserUtils.readAttribute(parser, "Num") );
        test.setCrowded( Boolean.valueOf(parser.getAttributeValue(null, "Crowded")) );
        test.setDeltaRatio( Float.valueOf(parser.getAttributeValue(null, "DeltaRatio")) );
        test.setOriginalNumber( mParserUtils.readAttribute(parser, "OriginalNum") );
        test.setTdu( mParserUtils.readAttribute(parser, "tdu") );
        test.setNnumx( mParserUtils.readAttribute(parser, "nnumx") );
        test.setRuleId( mParserUtils.readAttribute(parser, "RuleId") );
        test.setStairrev( mParserUtils.readAttribute(parser, "Stairrev") );
        test.setStairskip( mParserUtils.readAttribute(parser, "Stairskip") );
        // No other call in this method moves the parser, so the element is consumed through this
        // kAdvanceTag overload. That matches the rule the ETestData loop depends on.
        test.setInitialFrame( mParserUtils.readAttribute(parser, "InitialFrame", kAdvanceTag) );
        
        testsByNum.put(test.getNumber(), test);
        testsByOriginalNum.put(test.getOriginalNumber(), test);
        // The entry goes in only while the map is still empty, and never for a CHANGE_BY_SIZE
        // test. Take tests of types CHANGE_BY_SIZE, A and B in that order: the first is skipped, A
        // is stored, and B is left out because the map is no longer empty.
        if((type != PsyTestTypeEnum.CHANGE_BY_SIZE) && testsByType.isEmpty())
        {
            testsByType.put(test.getType(), test);
        }
    }

    /**
     * The whole element text is one comma-separated list of floats, appended to values in document
     * order, trailing zeros included. readText handles the move past the element.
     */
    private void readConvertSize2Thr(XmlPullParser parser, PsyConvertSize2Thr result) throws IOException, XmlPullParserException
    {
        List<Float> values = result.getValues();
//        <ConvertSize2Thr>0.000000,0.473046,0.746155,0.992188,1.277560,1.585114,1.746154,1.992188,2.328183,2.551935,2.742182,3.077341,3.401963,3.629041,3.947026,4.185091,0.000000,0.000000,0.000000,0.000000,0.000000,0.000000,0.000000,0.000000,0.000000,0.000000,0.000000,0.000000,0.000000,0.000000,0.000000,0.000000,0.000000,0.000000,0.000000,0.000000,0.000000,0.000000,0.000000,0.000000,0.000000,0.000000,0.000000,0.000000,0.000000,0.000000,0.000000,0.000000,0.000000,0.000000,0.000000,0.000000,0.000000,0.000000,0.000000,0.000000,0.000000,0.000000,0.000000,0.000000,0.000000,0.000000,0.000000,0.000000,0.000000,0.000000</ConvertSize2Thr>
        String valuesStr = mParserUtils.readText(parser);
        // If the text is empty, split yields one empty string, and Float.valueOf then throws
        // NumberFormatException.
        for(String value : valuesStr.split(","))
        {
            values.add(Float.valueOf(value));
        }        
    }

    /**
     * Builds a new PsyTransitions for each element. It is added to the result only after all
     * nested transition children have been read, so an exception partway through adds nothing.
     */
    private void readTransitions(XmlPullParser parser, List<PsyTransitions> result) throws XmlPullParserException, IOException
    {
//        <transitions number="1" ageMin="13" ageMax="230" entryPoint="1">
//        </transitions>
        PsyTransitions transitions = new PsyTransitions();
        transitions.setNumber(mParserUtils.readAttribute(parser, "number"));
        transitions.setAgeMin(mParserUtils.readAttribute(parser, "ageMin"));
        transitions.setAgeMax(mParserUtils.readAttribute(parser, "ageMax"));
        transitions.setEntryPoint(mParserUtils.readAttribute(parser, "entryPoint"));
        
        while (true) 
        {
            if (parser.next() == XmlPullParser.END_TAG)
            {
                break;
            }
            
            if(parser.getEventType() != XmlPullParser.START_TAG)
            {
                continue;
            }
            
            String tagName = parser.getName();
            
            if(tagName.equals("transition"))
            {
                readTransition( parser, transitions.getTransitionsList(), transitions.getTransitionsByFrom() );
            }
            else 
            {
                mParserUtils.skip(parser);
            }
        }
        result.add(transitions);
    }

    /**
     * Each transition is stored twice: in document order in the flat list, and grouped by its from
     * value.
     */
    private void readTransition(XmlPullParser parser, List<PsyTransition> result, SparseArray<List<PsyTransition>> transitionsByFrom) throws XmlPullParserException, IOException
    {
//        <transition from="3" to="2" with="-0.750000" if="1"></transition>
        PsyTransition transition = new PsyTransition();
        transition.setFrom(mParserUtils.readAttribute(parser, "from"));
        transition.setTo(mParserUtils.readAttribute(parser, "to"));
        // The with value is a float parsed straight from the attribute. Float.parseFloat throws if
        // the attribute is missing.
        transition.setWith( Float.parseFloat(parser.getAttributeValue(null, "with")) );
        // if is the last attribute, so it uses kAdvanceTag to finish the element.
        transition.setIF(mParserUtils.readAttribute(parser, "if", kAdvanceTag));
        result.add(transition);
        int from = transition.getFrom();
        List<PsyTransition> list = transitionsByFrom.get(from);
        // The first transition from a given state starts a new list. Later ones reuse it, so
        // transitions 3→2 and then 3→1 give one list of two under key 3, in that order.
        if(null == list)
        {
            list = new ArrayList<PsyTransition>();
        }
        list.add(transition);
        // The put is what stores a newly created list. For a list that already exists, it writes
        // the same reference again.
        transitionsByFrom.put(from, list);        
    }

    /**
     * Gathers every Image child into the two maps on result. Any other child is skipped.
     */
    private void readSessionImages(XmlPullParser parser, PsySessionImages result) throws XmlPullParserException, IOException
    {
        while (true) 
        {
            if (parser.next() == XmlPullParser.END_TAG)
            {
                break;
            }
            
            if(parser.getEventType() != XmlPullParser.START_TAG) 
            {
                continue;
            }
            
            String tagName = parser.getName();
            
            if(tagName.equals("Image"))
            {
                readImage(parser, result.getImagesByKeyAtt(), result.getImagesByCustomKey());
            }
            else 
            {
                mParserUtils.skip(parser);
            }
        }        
    }

    /**
     * Only Cross and Circle set keys. Rect, Ellipse and any other shape are skipped. If a shape
     * appears twice, the later Key wins.
     */
    private void readPracticeBoard(XmlPullParser parser, PsyPracticeBoard result) throws XmlPullParserException, IOException
    {
//        <PracticeBoard><Circle Key="130" />
//        <Rect Key="131" />
//        <Cross Key="132" />
//        <Ellipse Key="133" /></PracticeBoard>
        while (true) 
        {
            if (parser.next() == XmlPullParser.END_TAG)
            {
                break;
            }
            
            if(parser.getEventType() != XmlPullParser.START_TAG) 
            {
                continue;
            }
            
            String tagName = parser.getName();
            
            if(tagName.equals("Cross"))
            {
                // Each shape is an empty element, so reading its Key with kAdvanceTag consumes it.
                result.setCrossKey( mParserUtils.readAttribute(parser, "Key", kAdvanceTag) );
            }
            else if(tagName.equals("Circle"))
            {
                result.setCircleKey( mParserUtils.readAttribute(parser, "Key", kAdvanceTag) );
            }
            else 
            {
                mParserUtils.skip(parser);
            }
        }
    }

    /**
     * Collects each Rule child into the result's map keyed by rule id.
     */
    private void readRules(XmlPullParser parser, PsyRules result) throws XmlPullParserException, IOException
    {
        while (true) 
        {
            if (parser.next() == XmlPullParser.END_TAG)
            {
                break;
            }
            
            if(parser.getEventType() != XmlPullParser.START_TAG) 
            {
                continue;
            }
            
            String tagName = parser.getName();
            
            if(tagName.equals("Rule"))
            {
                readRule(parser, result.getRulesById());
            }
            else 
            {
                mParserUtils.skip(parser);
            }
        }
    }

    /**
     * The if and type strings are converted through their enum lookups, and the rule is stored by
     * id. A later rule with the same id replaces the earlier one.
     */
    private void readRule(XmlPullParser parser, SparseArray<PsyRule> rulesById) throws XmlPullParserException, IOException
    {
//        <Rule type="PlaySess" if="p^3\u03a6" id="1" terminateOnComplete="0" maxIterations="10"/>
        PsyRule rule = new PsyRule();
        rule.setIfType( PsyRule.PsyRuleIFTypeEnum.fromString(parser.getAttributeValue(null, "if")) );
        rule.setRuleType( PsyRule.PsyRuleTypeEnum.fromString(parser.getAttributeValue(null, "type")) );
        rule.setId( mParserUtils.readAttribute(parser, "id") );
        rule.setTerminateOnComplete( mParserUtils.readBooleanAttribute(parser, "terminateOnComplete") );
        // maxIterations is read last with kAdvanceTag, which finishes the self-closing element.
        rule.setMaxIterations( mParserUtils.readAttribute(parser, "maxIterations", kAdvanceTag) );
        rulesById.put(rule.getId(), rule);
    }

    /**
     * Sets the eight numeric attributes while the parser is still on the Image start tag. It then
     * scans the children for ImageData and keeps its text, which is base64, as is. If ImageData
     * appears more than once, the last one is kept.
     */
    private void readImageHelper(XmlPullParser parser, PsyImage result) throws XmlPullParserException, IOException
    {
//        <Image Key="12" Contrast="59" Size="35" Width="146" Height="171" ColorScale="0" ImageZipSize="4327" ImageRawSize="75087" >
//        <ImageData>
//        <![CDATA[...base64 data here]]>
//        </ImageData>
//        </Image>
        
        result.setKey( mParserUtils.readAttribute(parser, "Key") );
        result.setContrast( mParserUtils.readAttribute(parser, "Contrast") );
        result.setSize( mParserUtils.readAttribute(parser, "Size") );
        result.setWidth( mParserUtils.readAttribute(parser, "Width") );
        result.setHeight( mParserUtils.readAttribute(parser, "Height") );
        result.setColorScale( mParserUtils.readAttribute(parser, "ColorScale") );
        result.setZipSize( mParserUtils.readAttribute(parser, "ImageZipSize") );
        result.setRawSize( mParserUtils.readAttribute(parser, "ImageRawSize") );
        
        // The first END_TAG reached here closes the Image element, because readText and skip each
        // consume their own child.
        while (true) 
        {
            // e.g <ImageData><![CDATA[...base64 data here]]></ImageData>
            if (parser.next() == XmlPullParser.END_TAG)
            {
                break;
            }
            
            if(parser.getEventType() != XmlPullParser.START_TAG) 
            {
                continue;
            }
            
            String tagName = parser.getName();
            
            if(tagName.equals("ImageData"))
            {
                result.setBase64Data(mParserUtils.readText(parser));
            }
            else 
            {
                mParserUtils.skip(parser);
            }
        }
    }

    // this is <Tutorials>
    private void readTutorials(XmlPullParser parser, PsyTutorials result) throws XmlPullParserException, IOException
    {
        // e.g <Tutorials><Tutorial name="ETest"/><Tutorial name="ETest"/></Tutorials>
        while (true) 
        {
            if (parser.next() == XmlPullParser.END_TAG) 
            {
                break;
            }

            if (parser.getEventType() != XmlPullParser.START_TAG) 
            {
                continue;
            }

            String tagName = parser.getName();
            if (tagName.equals("Tutorial")) 
            {
                readTutorial(parser, result.getTutorials());
            } 
            else
            {
                mParserUtils.skip(parser);
            }
        }
    }
    
    /**
     * The name is taken raw, so a missing name is stored as null. force and block go through the
     * helper, and block is read last with kAdvanceTag to consume the element.
     */
    private void readTutorial(XmlPullParser parser, List<PsyTutorial> result) throws XmlPullParserException, IOException
    {
//        <Tutorial name="ETest"/>
        PsyTutorial tutorial = new PsyTutorial();
        tutorial.setName(parser.getAttributeValue(null, "name"));
        tutorial.setForce( mParserUtils.readBooleanAttribute(parser, "force") );
        tutorial.setBlock( mParserUtils.readAttribute(parser, "block", kAdvanceTag) );
        // Tutorials are kept in document order, and duplicates are allowed, as in the two
        // identical ETest entries of the example.
        result.add(tutorial);
    }

}
