/*
 * Builds the bitmaps and sprite layouts that make up test frames. Stimulus images are decoded from
 * Base64, BZip2-compressed PGM data, generated as Gabor patches, or drawn as a fixation ring or
 * cross sized from the screen dpi. The ring and cross methods reuse a bitmap already cached on the
 * PsyImage. Placement methods turn a center point into sprites added to a PsyEngineFrame, either
 * one at a time or as a jittered square matrix with its middle cell left empty.
 */
package com.gartenex.android.core.engine.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.util.Base64;
import android.util.Pair;

import com.gartenex.android.core.engine.business.PsyEngineFrame;
import com.gartenex.android.core.engine.business.PsyEngineSprite;
import com.gartenex.android.core.engine.utils.gabor.Gabor;
import com.gartenex.android.core.engine.utils.gabor.GaborParams;
import com.gartenex.android.core.engine.utils.gabor.GaborsFactory;
import com.gartenex.android.core.managers.psy.parser.common.model.PsyImage;
import com.gartenex.android.core.ui.util.VisualUtils;
import com.gartenex.android.core.util.PgmToByteArrayConverter;
import com.google.inject.Singleton;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.apache.commons.compress.compressors.bzip2.BZip2CompressorInputStream;

@Singleton
public class PsyEngineFramesBuilderUtils {

	private static final int CROSS_COLOR = 0xFFC0C0C0;

	private static final int BACKGROUND_COLOR = 0xFF7F7F7F;

	private static final int FIXATION_RING_COLOR = 0xFFB4B4B4;

	/**
	 * Ring and cross sizes are these fractions of dpi: at 320 dpi the ring is (int)(0.26*320) = 83
	 * px across and the cross 57 px.
	 */
	private static final float FIXATION_RING_DPI_RATIO = 0.260f;

	private static final float CROSS_DPI_RATIO = 0.180f;

	private static final int FIXATION_RING_WIDTH = 2;

	/**
	 * Uses the image's own bitmap if set, otherwise decodes its Base64 text, unpacks the BZip2
	 * stream and converts the PGM bytes; any exception inside that unpacking is printed and leaves
	 * the result null.
	 */
	public Bitmap fetchBitmap(PsyImage image) {
		Bitmap ret = null;

		ret = image.getBitmap();

		if (ret == null) {

			byte[] byteArray = Base64.decode(image.getBase64Data(), 0);
			if (byteArray != null && byteArray.length > 0) {

				// the data is a BZip2-compressed PGM image
				try {
					ByteArrayInputStream in = new ByteArrayInputStream(
							byteArray);
					ByteArrayOutputStream out = new ByteArrayOutputStream();

					BZip2CompressorInputStream gzIn = new BZip2CompressorInputStream(
							in);

					final int BUFFER_SIZE = 1024;

					byte[] buffer = new byte[BUFFER_SIZE];
					int n;
					// Copies 1024-byte chunks until read returns -1 at the end of the decompressed
					// data.
					while (-1 != (n = gzIn.read(buffer))) {
						out.write(buffer, 0, n);
					}
					byteArray = out.toByteArray();
					out.flush();
					out.close();
					gzIn.close();

					ret = PgmToByteArrayConverter
							.bitmapFromArray(PgmToByteArrayConverter
									.pgm22DIntArray(byteArray));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		// A stored center of (0,0) counts as unset and is replaced by the bitmap's middle, e.g. a
		// 64x48 image gets (32,24).
		if (ret != null && image.getGCenterX() == 0 && image.getGCenterY() == 0) {
			image.setGCenterX(ret.getWidth() / 2);
			image.setGCenterY(ret.getHeight() / 2);
		}

		image.setBitmap(null);

		return ret;
	}

	/**
	 * Returns a bitmap already on the image; otherwise builds a Gabor patch whose lambda and both
	 * sigmas share one corrected value, then writes the bitmap's size back into the image.
	 */
	public Bitmap createGabor(PsyImage image, float sigmaLambda, float frequency, int gaborDegree) {
		Bitmap ret = image.getBitmap();

		if (ret != null) {
			return ret;
		}
		float sigmaLambdaCorrected = mGaborsFactory.calcGaborSigmasLambda(sigmaLambda, frequency);
		
		GaborParams params = new GaborParams();
		params.setAmp(image.getImageAmp());
		params.setLambda(sigmaLambdaCorrected);
		params.setSigmax(sigmaLambdaCorrected);
		params.setSigmay(sigmaLambdaCorrected);
		// convertOrientation swaps 45 and 135 degrees and passes every other angle through
		// unchanged.
		params.setOrient(convertOrientation(gaborDegree));
		Gabor gabor = mGaborsFactory.create(params);
		ret = Bitmap.createBitmap(gabor.getData(), gabor.getDx(), gabor.getDy(), Bitmap.Config.ARGB_8888);
		image.setBitmap(null);
		
		image.setHeight(ret.getHeight());
		image.setWidth(ret.getWidth());
		
		return ret;
	}

	public Bitmap createFixationRing(PsyImage image, float dpi) {

		if (image.getBitmap() != null) {
			return image.getBitmap();
		}

		int size = (int) (FIXATION_RING_DPI_RATIO * dpi);
		Bitmap ret = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(ret);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(FIXATION_RING_COLOR);

		canvas.drawOval(new RectF(0, 0, size, size), paint);

		paint.setColor(BACKGROUND_COLOR);
		// A background-colored oval inset by FIXATION_RING_WIDTH covers the filled one, leaving a
		// 2 px outline; at 83 px the inner oval spans 2 to 81.
		canvas.drawOval(new RectF(FIXATION_RING_WIDTH, FIXATION_RING_WIDTH,
				size - FIXATION_RING_WIDTH, size - FIXATION_RING_WIDTH), paint);
		PsyEngineSprite sprite = new PsyEngineSprite();
		sprite.setImage(ret);
		image.setBitmap(ret);

		return ret;
	}

	public Bitmap createCross(PsyImage image, float dpi) {

		if (image.getBitmap() != null) {
			return image.getBitmap();
		}

		int size = (int) (CROSS_DPI_RATIO * dpi);
		Bitmap ret = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(ret);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(CROSS_COLOR);

		// For a 57 px cross, average is 28, so lines fill rows and columns 27, 28 and 29.
		int average = size / 2;

		// three pixel wide lines through the middle
		for (int i = -1; i < 2; ++i) {
			canvas.drawLine(average + i, 0, average + i, size, paint);
			canvas.drawLine(0, average + i, size, average + i, paint);
		}

		PsyEngineSprite sprite = new PsyEngineSprite();
		sprite.setImage(ret);
		image.setBitmap(ret);

		return ret;
	}

	public Point getCenterOfImage(PsyImage img) {
		Point ret = new Point();

		ret.x = img.getGCenterX();
		ret.y = img.getGCenterY();

		if (ret.x == 0 && ret.y == 0) {
			ret = mVisualUtils.getCenterOfImage(img.getBitmap());
		}

		return ret;
	}

	public void addMatrix(PsyEngineFrame frame, int size, int space, int jitter,
			PsyImage img, Point location, boolean shouldRotate) {
		// fetchBitmap sets the image's bitmap to null before returning, so each call on a Base64
		// image decodes it again.
		addMatrix(frame, size, space, jitter, fetchBitmap(img), location,
				shouldRotate);
	}

	public void addMatrix(PsyEngineFrame frame, int size, int space, int jitter,
			Bitmap bitmap, Point location, boolean shouldRotate) {
		// size must be odd so there is one middle cell; an even size throws
		// InvalidParameterException.
		if (size % 2 == 0) {
			throw new InvalidParameterException(
					"matrixSize must be even, matrix size: " + size);
		}

		// Example: size 5, space 10, location (100,100) gives MIDDLE 2 and top-left (80,80), so
		// cells sit at 80 to 120 in steps of 10 on each axis, and 24 sprites are added with the
		// middle one skipped.
		int MIDDLE = (size - 1) / 2;
		List<Pair<Integer, Integer>> ignoreElements = new ArrayList<Pair<Integer, Integer>>();
		ignoreElements.add(new Pair<Integer, Integer>(MIDDLE, MIDDLE));

		Point topLeftPoint = new Point();

		topLeftPoint.x = location.x - MIDDLE * space;
		topLeftPoint.y = location.y - MIDDLE * space;

		Point center = mVisualUtils.getCenterOfImage(bitmap);

		for (int i = 0; i < size; ++i) {
			for (int j = 0; j < size; ++j) {
				if (shouldIgnoreElement(i, j, ignoreElements)) {
					continue;
				}

				PsyEngineSprite sprite = new PsyEngineSprite();

				if (shouldRotate) {
					// Each element gets its own random rotation of 0, 90, 180 or 270 degrees.
					int rotateDegree = mRandom.nextInt(4) * 90;
					sprite.setImage(mVisualUtils.RotateBitmap(bitmap,
							rotateDegree));
				} else {
					sprite.setImage(bitmap);
				}

				// Draws a length from 0 to jitter and a random sign, shifting only the x
				// coordinate; a negative jitter makes the nextInt bound invalid and throws.
				int jitterLength = mRandom.nextInt(jitter + 1);
				boolean isPolarityNegative = mRandom.nextBoolean();

				if (isPolarityNegative) {
					jitterLength *= -1;
				}

				Point elementLocation = new Point(topLeftPoint.x + i * space,
						topLeftPoint.y + j * space);

				elementLocation.x += jitterLength;

				// Uses the bitmap center computed once before the loop, since every cell uses the
				// same source bitmap.
				sprite.setLeftTop(mVisualUtils.getLeftTopPoint(center,
						elementLocation));

				frame.getSprites().add(sprite);
			}
		}
	}

	public void addBitmap(PsyEngineFrame frame, Bitmap bitmap, Point location) {
		PsyEngineSprite sprite = new PsyEngineSprite();
		sprite.setImage(bitmap);
		sprite.setLeftTop(mVisualUtils.getLeftTopPoint(
				mVisualUtils.getCenterOfImage(bitmap), location));

		frame.getSprites().add(sprite);
	}

	private boolean shouldIgnoreElement(int x, int y,
			List<Pair<Integer, Integer>> ignoreElements) {

		for (Pair<Integer, Integer> coords : ignoreElements) {
			if (coords.first == x && coords.second == y) {
				return true;
			}
		}

		return false;
	}

	private int convertOrientation(int gaborDegree) {
		if (gaborDegree == 45) {
			return 135;
		}
		else if (gaborDegree == 135) {
			return 45;
		}
		else {
			return gaborDegree;
		}
	}

	private Random mRandom = new Random();

	private VisualUtils mVisualUtils = new VisualUtils(null);

	private GaborsFactory mGaborsFactory = new GaborsFactory();
}
