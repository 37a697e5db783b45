package com.gartenex.android.core.engine.utils.gabor;

import android.graphics.Point;

import com.google.inject.Singleton;

/* Builds Gabor patches as bitmap pixel data from GaborParams. */
@Singleton
public class GaborsFactory {
    /**
     * Mid-gray; the amp limits in create keep pixels within 0..255 around it.
     */
    private static final int BACKGROUND_COLOR = 127;
    private static final float GOLDEN_STARDARD = 0.332031250f;
    private static final int ALFA =  255;

    public GaborsFactory() {

    }

    /**
     * Width is 2*|ofst.x|*lambda + gabsize + 4, rounded down to a multiple of 4. E.g. gabsize 50,
     * ofst 0 gives 54, then 52; gabsize 0, sigmax 10 gives 44.
     */
    public Gabor create(GaborParams params) {
        Gabor gabor = new Gabor();
        float sigmax = params.getSigmax();
        float sigmay = params.getSigmay();
        float lambda = params.getLambda();
        float amp = params.getAmp();
        float orient = params.getOrient();
        float phs = params.getPhs();
        Point ofst = params.getOfst();
        float gabsize = params.getGabsize();

        float fscl, cs, sn, gabval;

        int index = 0;
        int xoffset = 0, yoffset = 0;
        int xsize = 0, ysize = 0;
        int GLwin_bg = BACKGROUND_COLOR;

        gabor.setParams(params);

        if (gabsize > 0) {
            fscl = gabsize/sigmax;
        } else {
            fscl = (float)4.0;
        }

        /* now convert the fscl value, which is defined to give the size of the gabor
         *  or square tile to height by width fields */

        xoffset = (int) (((Math.abs(ofst.x) * 2 * lambda)) + fscl * sigmax + 4);
        // A multiple of 4 keeps sizes even, so the centred loops below cover each size exactly.
        xoffset = (xoffset / 4);
        xoffset *= 4;

        yoffset = (int) (((Math.abs(ofst.y) * 2 * lambda)) + fscl * sigmay + 4);
        yoffset = (yoffset / 4);
        yoffset *= 4;

        xsize = xoffset;
        ysize = yoffset;

        // A zero sigmay sizes the height from 4 sigmax and ignores gabsize.
        if (sigmay == (float)0.0) {  /* size the height from sigmax */
            yoffset = (int) ((((Math.abs(ofst.y) * 2 * lambda)) + (float) 4.0 * sigmax + 4));
            yoffset = (yoffset / 4);
            yoffset *= 4;

            ysize = yoffset;
        }

        // At 90 degrees width and height swap. Any other non-zero angle makes the patch square,
        // using the larger side.
        if (orient ==  (float)90.0) {
            xsize = ysize;
            ysize = xoffset;
        } else if (orient != (float)0.0) {
            if ((ysize) > (xsize)) {
                xsize = ysize;
            }

            ysize = xsize;
        }

        // Gratings clamp amp to 127, so 127 ± amp stays in 0..254. Pure Gaussians (lambda 0) allow
        // up to 127 when darkening at phase 180, and up to 128 otherwise (127 + 128 = 255).
        if (lambda > (float)0.0) {
            if (amp > (float)GLwin_bg) {
                amp = (float)GLwin_bg;
            }

            if (!(amp >= 0.0f && amp <= (float)GLwin_bg)) {
                throw  new IllegalStateException("amp >= 0 && amp <= GLwin_bg --> false where amp: " + amp);
            }
        } else {
            if (phs == (float)180.0) {      /* dark object on light background */
                if (!(amp <= (float)GLwin_bg)) {
                    throw  new IllegalStateException("amp <= GLwin_bg --> false where amp: " + amp);
                }
            } else {
                if (!(amp <= ((float)128))) {
                    throw  new IllegalStateException("amp <= (255 - GLwin_bg) --> where amp: " + amp);
                }
            }
        }

        gabor.setDx( ysize);
        gabor.setDy( xsize);

        int[] data = new int[gabor.getDx() * gabor.getDy() * 4];

        /* Fill the gabor patch as 32 bit color bitmap pixels */

        double alfa = D2R( orient );
        sn = (float)Math.sin( alfa );
        cs = (float)Math.cos( alfa );


        // Rows span Dy and columns Dx, centred on zero. Pixels are written row by row from index
        // 0.
        for (int y = -(gabor.getDy()/2); y <= ((gabor.getDy()/2) -1); y++) {
            for (int x = -(gabor.getDx()/2); x <= ((gabor.getDx()/2) -1); x++) {
                // Shifts by ofst*lambda, then rotates by orient. x1 feeds the cosine and y1 the
                // cross Gaussian. At orient 0, x1 follows y.
                float x1 = cs*(y-(ofst.y*lambda)) + sn*(x-(ofst.x*lambda));
                float y1 = (-sn)*(y-(ofst.y*lambda))+ cs*(x-(ofst.x*lambda));

                gabval = gabor( x1, sigmax, lambda, phs );
                gabval *= amp;
                gabval *= gaussian( y1, sigmay );
                // The +0.5 makes the cast round to nearest: 127 + 30.7 + 0.5 = 158.2 gives 158.
                gabval =  gabval + GLwin_bg + (float)0.5;
                int color = (int)(gabval);

                data[index] = convertToBitmapInt(color);

                index++;
            }
        }

        gabor.setData(data);

        return gabor;
    }


    /**
     *  Gaussian equation is: e to the (-x squared divided by sigma squared)
     */
    private float gaussian(float x, float sigma) {
        // With sigma 0 this is 0 away from x 0, and NaN at x 0.
        return (float)Math.exp(-x * x /(sigma*sigma));
    }

    /**
     * Gabor equation is:    cos(x) times Gaussian(x)
     * Gaussian function is:    [ exp(- x*x /(sigma*sigma)) ]/( sqrt(2*pi*sigma*sigma) )
     *
     * We drop the leading coefficient and calculate just exp( -x*x/(sigma*sigma) )
     *
     * x = value of abscissa position in pixels.
     * sigma = abscissa spread in pixels of Gaussian curve
     * lambda = spatial spread in abscissa of oscillations in pixels
     * phase = phase shift within the cosine function in degrees
     */


    private float gabor(float x, float sigma, float lambda, float phase) {
        float gabval = (float)0.0;

        // Lambda 0 gives a plain Gaussian blob. Only phase 180 matters, and it inverts the blob.
        if (lambda == (float)0.0) {
            gabval = gaussian(x, sigma);

            if (phase == ((float)180.0)) {
                gabval = -gabval;
            }

        } else {
            double exp = Math.exp(-x*x/(sigma*sigma));
            // One cosine cycle per lambda pixels; phase goes from degrees to radians.
            gabval = (float)(Math.cos((x/lambda) * Math.PI * 2.0
                    + phase * Math.PI / 180.0) * exp);
        }
        return(gabval);
    }

    private double D2R(double deg) {
        return ( deg*Math.PI / 180.0 );
    }



    /**
     * Convert integer to Android BitMap integer structure.
     * The background color is left without alpha.
     */
    private int convertToBitmapInt(int color) {
        // Background pixels get alpha 0, so they are transparent. Others are opaque gray: 200
        // gives 0xFFC8C8C8.
        if (color == BACKGROUND_COLOR) {
            color = (color << 16) + 0 + (color << 8) + color;
        } else {
            color = (color << 16) + (ALFA << 24) + (color << 8) + color;
        }

        return color;
    }

    /**
     * Millimetres to pixels: 25.4/dpi is mm per pixel. At dpi 254, 1 mm is 10 px, times 0.33203125
     * gives 3.32.
     */
    public float calcGaborSigmasLambda(float dpi, float value) {
        return (value / (25.4f / dpi)) * GOLDEN_STARDARD;
    }

}
