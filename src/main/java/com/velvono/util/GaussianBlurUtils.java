package com.velvono.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/**
 * Utilities for performing a Gaussian blur on bitmaps.
 *
 * </br><p>更快的实现Gaussian模糊处理图片，主要关键点是将其分成两个一维的在计算，二维的水平方向进行模糊处理，再在垂直方向进行模糊处理。</p>
 *
 */
@SuppressWarnings("WeakerAccess")
public final class GaussianBlurUtils {

    /**
     * The default horizontal blur radius.
     */
    private final static float hRadius = 10f;

    /**
     * The default vertical blur radius.
     */
    private final static float vRadius = 10f;

    /**
     * The default number of iterations on the image.
     */
    private static int iterations = 7;

    /**
     * Performs one horizontal box blur pass over the pixels. The result is written
     * transposed, so the next call with swapped dimensions blurs the other axis.
     */
    private static void blur(final int[] in, final int[] out, int width, int height, float radius) {
        int widthMinus1 = width - 1;
        int r = (int) radius;
        int tableSize = 2 * r + 1;
        // Lookup table that replaces division by tableSize: a channel sum is at most 255 *
        // tableSize, so every sum indexes it. With radius 10, tableSize is 21 and the table holds
        // 5376 entries.
        int divide[] = new int[256 * tableSize];

        for (int i = 0; i < 256 * tableSize; i++)
            divide[i] = i / tableSize;

        int inIndex = 0;

        for (int y = 0; y < height; y++) {
            int outIndex = y;
            int ta = 0, tr = 0, tg = 0, tb = 0;

            // Seeds the running sum for x = 0 with the 2r+1 window, repeating the edge pixel
            // wherever the window runs past either end of the row.
            for (int i = -r; i <= r; i++) {
                int c = in[inIndex + clamp(i, 0, widthMinus1)];
                ta += (c >> 24) & 0xFF;
                tr += (c >> 16) & 0xFF;
                tg += (c >> 8) & 0xFF;
                tb += c & 0xFF;
            }

            for (int x = 0; x < width; x++) {
                // Each row y becomes column y of out, so out is height wide and width tall; the
                // caller swaps width and height on the next call.
                out[outIndex] = (divide[ta] << 24) | (divide[tr] << 16) | (divide[tg] << 8) | divide[tb];
                // Slides the window one step: adds the pixel entering on the right and drops the
                // one leaving on the left, so each pixel costs the same whatever the radius.
                int p1 = in[inIndex + clamp(x + r + 1, 0, widthMinus1)];
                int p2 = in[inIndex + clamp(x - r, 0, widthMinus1)];
                ta += ((p1 >> 24) & 0xFF) - ((p2 >> 24) & 0xFF);
                // Masks before shifting so the difference keeps its sign and the alpha byte cannot
                // leak into the red sum.
                tr += ((p1 & 0xFF0000) - (p2 & 0xFF0000)) >> 16;
                tg += ((p1 & 0xFF00) - (p2 & 0xFF00)) >> 8;
                tb += (p1 & 0xFF) - (p2 & 0xFF);
                outIndex += height;
            }
            inIndex += width;
        }
    }

    /**
     * Adds the fractional part of the radius that the integer pass drops; like blur, it writes its
     * result transposed. With a whole-number radius the weight is zero, f is 1 and the pass only
     * transposes.
     */
    private static void blurFractional(final int[] in, final int[] out, int width, int height, float radius) {
        radius -= (int) radius;
        float f = 1.0f / (1 + 2 * radius);
        int inIndex = 0;

        for (int y = 0; y < height; y++) {
            int outIndex = y;
            // The first and last pixel of each row are copied unchanged because they lack one
            // neighbour; rows need at least two pixels, or the last copy lands outside out.
            out[outIndex] = in[inIndex];
            outIndex += height;

            for (int x = 1; x < width - 1; x++) {
                int i = inIndex + x;
                // Each channel is (centre + radius * (left + right)) / (1 + 2 * radius), so the
                // three weights add up to 1.
                int a = (int) ((((in[i] >> 24) & 0xFF) + (int) ((((in[i - 1] >> 24) & 0xFF) + ((in[i + 1] >> 24) & 0xFF)) * radius)) * f);
                int r = (int) ((((in[i] >> 16) & 0xFF) + (int) ((((in[i - 1] >> 16) & 0xFF) + ((in[i + 1] >> 16) & 0xFF)) * radius)) * f);
                int g = (int) ((((in[i] >> 8) & 0xFF) + (int) ((((in[i - 1] >> 8) & 0xFF) + ((in[i + 1] >> 8) & 0xFF)) * radius)) * f);
                int b = (int) ((((in[i]) & 0xFF) + (int) ((((in[i - 1]) & 0xFF) + ((in[i + 1]) & 0xFF)) * radius)) * f);

                out[outIndex] = (a << 24) | (r << 16) | (g << 8) | b;
                outIndex += height;
            }

            out[outIndex] = in[inIndex + width - 1];
            inIndex += width;
        }
    }

    /**
     * Blurs and converts the supplied bitmap into a drawable.
     * @param source the image to blur
     * @return a blurred version of the bitmap
     */
    public static Drawable boxBlurFilter(Context context, Bitmap source) {
        int width = source.getWidth();
        int height = source.getHeight();
        int[] inPixels = new int[width * height];
        int[] outPixels = new int[width * height];
        Bitmap destination = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        source.getPixels(inPixels, 0, width, 0, 0, width, height);

        // Every iteration blurs across, then down; the second call reads the transposed result, so
        // after it inPixels is back in row order.
        for (int i = 0; i < iterations; i++) {
            blur(inPixels, outPixels, width, height, hRadius);
            blur(outPixels, inPixels, height, width, vRadius);
        }

        // Runs after the loops so the final result ends in inPixels, which is what gets copied to
        // the bitmap.
        blurFractional(inPixels, outPixels, width, height, hRadius);
        blurFractional(outPixels, inPixels, height, width, vRadius);
        destination.setPixels(inPixels, 0, width, 0, 0, width, height);
        Drawable result = new BitmapDrawable(context.getResources(), destination);
        return result;
    }

    private static float[] makeGaussianBlur1DKernel(int size, float sigma) {
        // Kernel covers offsets -size to size, so 2 * size + 1 weights, centre at index size.
        int totalCount = size * 2 + 1;
        float[] kernel = new float[totalCount];
        float denominator = 2.0f * sigma * sigma;
        double factor = 1/(Math.sqrt(Math.PI * 2) * sigma);
        float sum = 0.0f;
        int tempIndex = 0;

        for (int x = -size; x <= size; x++) {
            float k = (float) ((factor) * Math.exp(-(x * x) / denominator));
            sum += k;
            kernel[tempIndex++] = k;
        }

        // Normalises the weights to add up to 1, so the constant factor above cancels out and only
        // the shape of the curve matters.
        for (int i = 0, sizeOfKernel = kernel.length; i < sizeOfKernel; i++) {
            kernel[i] /= sum;
        }

        return kernel;
    }

    /**
     * Performs a Gaussian blur by creating a kernel and then traversing it over each and every
     * pixel in the original bitmap to contruct a blurred version of it.
     * The horizontal pass writes into a separate array, which the vertical pass reads from.
     * @param sourceBitmap the bitmap to be blurred, recycled afterwards
     * @param radius the intensity of the blur
     * @return a new bitmap with a blurred version of the original image
     */
    public static Bitmap blur(Bitmap sourceBitmap, int radius) {
        int width = sourceBitmap.getWidth();
        int height = sourceBitmap.getHeight();
        // Sigma is half the radius. A radius of 0 would give sigma 0 and a kernel of NaN, so it
        // uses the single weight 1 instead.
        float[] kernel = radius == 0 ? new float[] {1f} : makeGaussianBlur1DKernel(radius, radius / 2f);
        Bitmap destBitmap = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(), sourceBitmap.getConfig());
        int[] pixels = new int[width * height];
        int[] blurred = new int[width * height];
        sourceBitmap.getPixels(pixels, 0, width, 0, 0, width, height);

        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {

                float sumOfRed = 0;
                float sumOfGreen = 0;
                float sumOfBlue = 0;
                int tempIndex = 0;
                // The window must fit after mirroring: a radius of width or more still indexes
                // outside the row.
                int leftPosition = x - radius;
                int rightPosition = x + radius;

                for (int u = leftPosition; u <= rightPosition; u++) {
                    // mirror positions outside the row back into it
                    int column = u;
                    if (column >= width) {
                        // Reflects past the right edge: with width 100, position 102 maps to 97.
                        column = width - 1 - (column - width);
                    }
                    if (column < 0) {
                        // Reflects past the left edge: position -3 maps to 3.
                        column = -column;
                    }

                    int colorPixel = pixels[y * width + column];
                    sumOfRed += kernel[tempIndex] * Color.red(colorPixel);
                    sumOfGreen += kernel[tempIndex] * Color.green(colorPixel);
                    sumOfBlue  += kernel[tempIndex] * Color.blue(colorPixel);
                    tempIndex++;
                }

                // Alpha is dropped; every output pixel is fully opaque.
                blurred[y * width + x] = Color.rgb((int) sumOfRed, (int) sumOfGreen, (int) sumOfBlue);
            }
        }

        // Here y walks columns and x walks rows, the reverse of the names in the first pass.
        for (int y = 0; y < width; y++) {
            for (int x = 0; x < height; x++) {

                float sumOfRed = 0;
                float sumOfGreen = 0;
                float sumOfBlue = 0;
                int topPosition = x - radius;
                int bottomPosition = x + radius;
                int tempIndex = 0;

                for (int v = topPosition; v <= bottomPosition; v++) {
                    // mirror positions outside the column back into it
                    int row = v;
                    if (row >= height) {
                        row = height - 1 - (row - height);
                    }
                    if (row < 0) {
                        row = -row;
                    }

                    int colorPixel = blurred[y + row * width];
                    sumOfRed += kernel[tempIndex] * Color.red(colorPixel);
                    sumOfGreen += kernel[tempIndex] * Color.green(colorPixel);
                    sumOfBlue += kernel[tempIndex] * Color.blue(colorPixel);
                    tempIndex++;

                }
                // x is the row and y the column, so this is the same pixel that was read at y + x
                // * width.
                pixels[x * width + y] = Color.rgb((int) sumOfRed, (int) sumOfGreen, (int) sumOfBlue);
            }
        }

        // 使用Bitmap对象中一组像素填充位图对象
        destBitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        // The caller must not use sourceBitmap after this call.
        sourceBitmap.recycle();
        return destBitmap;
    }

    private static int clamp(int x, int a, int b) {
        // Returns a when x is below a, b when above b; assumes a <= b.
        return (x < a) ? a : (x > b) ? b : x;
    }

    public static void setIterations(int iterations) {
        // Applies to every later boxBlurFilter call, as the count is static.
        GaussianBlurUtils.iterations = iterations;
    }

}
