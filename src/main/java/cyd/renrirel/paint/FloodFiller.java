package cyd.renrirel.paint;

import android.graphics.Bitmap;
import android.os.Build;

import java.util.LinkedList;
import java.util.Queue;

public class FloodFiller
{
    protected Bitmap image = null;
    /**
     * Each pixel is compared only by CheckPixel, which reads targetColor.
     */
    protected int[] tolerance = new int[] {126, 0,0,0};
    protected int width = 0;
    protected int height = 0;
    /**
     * Static, so every FloodFiller shares one buffer. useImage on one instance replaces it for
     * all.
     */
    protected static int[] pixels;
    protected boolean[] pixelsChecked;
    protected Queue<ScanRange> ranges;
    protected int targetColor;
    protected int replaceColor = 0;
    protected int startX;
    protected int startY;
    protected int[] targetColor_arragement = new int[] {0,0,0,0};

    public boolean useImage(Bitmap img)
    {
        // 그림이 아닐 때 방어
        if (img == null)
        {
            return false;
        }
        width = img.getWidth();
        height = img.getHeight();
        image = img;
        pixels = new int[width * height];
        img.getPixels(pixels, 0, width, 0, 0, width, height);
        return true;
    }

    protected void prepare()
    {
        int len = pixels.length;
        pixelsChecked = new boolean[len];
        ranges = new LinkedList<ScanRange>();
    }

    public void setTargetColor(int targetColor)
    {
        this.targetColor = targetColor;
    }

    public int getTargetColor() {
        return targetColor;
    }

    /**
     * Splits ARGB into channels, e.g. 0x80FF4020 becomes {128, 255, 64, 32}.
     * getTargetColor_arragement packs them back into the same bits.
     */
    public void setTargetColor_arragement(int targetColor)
    {
        targetColor_arragement[0] = (targetColor & 0xFF000000) >>> 24;
        targetColor_arragement[1] = (targetColor & 0x00FF0000) >>> 16;
        targetColor_arragement[2] = (targetColor & 0x0000FF00) >>> 8;
        targetColor_arragement[3] = (targetColor & 0x000000FF);
    }

    public int getTargetColor_arragement()
    {
        return (targetColor_arragement[0]<<24|targetColor_arragement[1]<<16|targetColor_arragement[2]<<8|targetColor_arragement[3]);
    }

    public void setReplaceColor(int replaceColor)
    {
        this.replaceColor = replaceColor;
    }

    public int getReplaceColor()
    {
        return replaceColor;
    }

    public void setTolerance(int[] tolerance)
    {
        this.tolerance = tolerance;
    }

    public int getStartX() {
        return startX;
    }

    public int getStartY() {
        return startY;
    }

    /**
     * A pixel is filled when it equals targetColor. From API 31, any pixel that is not fully
     * opaque and not 0 is filled as well.
     */
    protected boolean CheckPixel(int px)
    {
        if (targetColor == pixels[px])    // 대상 색과 같으면 채움
            return true;
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && (pixels[px] & 0xFF000000) >>> 24 != 255) {
            /* alpha 범위에 따른 분기 처리를 해준다 */
            if ((pixels[px] == 0) || ((pixels[px] & 0xFF000000) >>> 24 >= 255))
                return false;
            return true;
        }
        return false;
    }

    /**
     * Fills row y outward from x while pixels match, then queues the filled span so floodFill can
     * scan the rows above and below it.
     */
    protected void LinearFill(int x, int y)
    {
        /* 좌 측으로 이동 */
        int lFillLoc = x;  //the location to check/fill on the left
        int scanLine = width * y;
        int currentPixel = scanLine + x;
        do
        {
            pixels[currentPixel] = replaceColor;
            pixelsChecked[currentPixel] = true;
            lFillLoc--;       //de-increment counter
            currentPixel--;   //de-increment pixel index
        }
        while (lFillLoc >= 0 && !pixelsChecked[currentPixel] && CheckPixel(currentPixel));

        /* 우 측으로 이동 */
        scanLine = width * y;
        currentPixel = scanLine + x;
        int rFillLoc = x;  //the location to check/fill on the right
        do
        {
            pixels[currentPixel] = replaceColor;
            pixelsChecked[currentPixel] = true;
            rFillLoc++;       //increment counter
            currentPixel++;   //increment pixel index
        }
        while (rFillLoc < width && !pixelsChecked[currentPixel] && CheckPixel(currentPixel));

        // Both counters overshoot by one, so the span is [lFillLoc + 1, rFillLoc].
        rFillLoc--;
        ScanRange range = new ScanRange(lFillLoc + 1, rFillLoc, y);
        ranges.offer(range);
    }

    /**
     * Pixels are marked checked as they are filled, so each pixel is filled and queued at most
     * once. The loop ends when no span has unfilled neighbours.
     */
    public void floodFill(int x, int y)
    {
        startX = x;
        startY = y;

        prepare(); // flood fill 먼저 준비 시행

        /* 최초 시작지점만은 Linear Filling 한다 */
        LinearFill(x, y);  //linear fill the starting seed region

        ScanRange range = null;
        while(ranges.size() > 0)
        {
            range = ranges.remove();

            int upY = range.Y - 1;
            int downY = range.Y + 1;
            // These indexes advance together with scanX. When Y is 0, upPx is negative, but the row
            // check before it means it is never used.
            int upPx = width * upY + range.startX;    //get starting pixel position
            int downPx = width * downY + range.startX;
            int scanX = range.startX;  //walk the range from startX to endX

            for(; scanX <= range.endX; scanX++)
            {
                //Start Filling Upwards
                if ((range.Y > 0) && (!pixelsChecked[upPx]) && CheckPixel(upPx))
                {
                    LinearFill(scanX, upY);
                }

                //Start Filling Downwards
                if ((range.Y < (height - 1)) && (!pixelsChecked[downPx]) && CheckPixel(downPx))
                {
                    LinearFill(scanX, downY);
                }
                downPx++;
                upPx++;
            }
        }

        image.setPixels(pixels, 0, width, 0, 0, width, height);
    }

    // 한 줄에서 채워진 가로 구간
    protected static class ScanRange
    {
        public int startX, endX, Y;

        public ScanRange(int startX, int endX, int Y)
        {
            this.startX = startX;
            this.endX = endX;
            this.Y = Y;
        }
    }
}
