/*
 * Floating damage digits: each paint call draws the number and then advances its animation until
 * alive turns false. Kinds 0 and 1 rise straight up, while kinds 2 and 3 follow per-frame x and y
 * offset tables, with style choosing the x table. Digits come from GameResources image arrays
 * indexed by digit and are spaced one pixel narrower than the image width.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class DamageNumber
{
    private int x;
    
    private int y;
    
    private int damage;
    
    private byte digitCount;
    
    private byte style;
    
    private boolean critical;
    
    private byte frame = 0;
    
    /**
     * Offset for the rise animation; starting at 20 puts the first draw 20 pixels above y.
     */
    private byte rise = 20;
    
    private byte kind;
    
    public boolean alive = true;
    
    /**
     * Style 1 x offsets, mirrored by hopOffsetsDown for style 0: x holds still for frames 0-13,
     * then drifts 42 pixels right (style 1) or left (style 0).
     */
    private static final int[] hopOffsetsUp = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 2, 4, 7, 9, 11, 12, 13, 14, 15, 17, 19, 21, 23, 25, 27, 29, 31, 33, 35, 37, 39, 42, 44 };
    
    private static final int[] hopOffsetsDown = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, -2, -4, -7, -9, -11, -12, -13, -14, -15, -17, -19, -21, -23, -25, -27, -29, -31,
            -33, -35, -37, -39, -42, -44 };
    
    /**
     * Shared y offsets: the number climbs to 60 pixels above y at frame 10, then falls back to
     * about y.
     */
    private static final int[] shakeOffsets = { -23, -25, -27, -30, -33, -36, -40, -44, -48, -53, -60, -57, -50, -45, -39, -32, -27, -25, -22, -18, -13, -7, -1, -4, -6, -7,
            -6, -3, -1, -3, -4, -3, -1, -2, -1, -1, -1 };
    
    public DamageNumber(byte kind, int x, int y, int damage, byte style, boolean critical)
    {
        this.kind = kind;
        this.x = x;
        this.y = y;
        this.damage = damage;
        this.digitCount = digitCountOf(damage);
        this.style = style;
        this.critical = critical;
    }
    
    public final void paint(Graphics graphics)
    {
        switch (this.kind)
        {
            case 0:
                this.paintRise(graphics);
                break;
            
            case 1:
                this.paintRise(graphics);
                break;
            
            case 2:
                this.paintHop(graphics);
                break;
            
            case 3:
                this.paintHop(graphics);
                break;
        }
    }
    
    private void paintHop(Graphics graphics)
    {
        if (this.alive)
        {
            switch (this.style)
            {
                case 0:
                    drawDigits(graphics, this.damage, this.x + hopOffsetsDown[this.frame], this.y + shakeOffsets[this.frame]);
                    break;
                
                case 1:
                    drawDigits(graphics, this.damage, this.x + hopOffsetsUp[this.frame], this.y + shakeOffsets[this.frame]);
                    break;
            }
            // Frames 0-35 are drawn, 36 in all, so the final table entry is never reached; a style
            // other than 0 or 1 draws nothing but still ages.
            if (++this.frame >= shakeOffsets.length - 1) this.alive = false;
        }
    }
    
    private void paintRise(Graphics graphics)
    {
        if (this.alive)
        {
            drawDigits(graphics, this.damage, this.x, this.y - this.rise);
            // Post-increment: rise values 20 through 50 are each drawn once, 31 frames, before the
            // number dies.
            if (this.rise++ >= 50) this.alive = false;
        }
    }
    
    private void drawDigits(Graphics graphics, int value, int drawX, int drawY)
    {
        Image[] image;
        byte digitWidth = 0;
        
        // Only kinds 0 and 2 draw anything; other kinds leave the frame blank.
        switch (this.kind)
        {
            case 0:
                digitWidth = (byte) (GameResources.hpImages2[0].getWidth() - 1);
                graphics.setColor(65280);
                // Most significant digit first: 345 draws 3 at drawX, then 4 and 5 one step
                // further right each.
                for (byte place = this.digitCount; place > 0; place--)
                    graphics.drawImage(GameResources.hpImages2[value / powerOfTen(place) % 10], drawX + (this.digitCount - place) * digitWidth, drawY, 36);
                break;
            
            case 1:
                break;
            
            case 2:
                image = this.critical ? GameResources.hpImages3 : GameResources.hpImages1;
                digitWidth = (byte) (image[0].getWidth() - 1);
                graphics.setColor(16711680);
                switch (this.style)
                {
                    // Ones digit first, each right-aligned (anchor 40 is BOTTOM|RIGHT): 345 puts 5
                    // at drawX, then 4 and 3 stepping left.
                    case 0:
                        // 从右向左绘制
                        for (byte place = 0; place < this.digitCount; place++)
                            graphics.drawImage(image[value / powerOfTen(place + 1) % 10], drawX - place * digitWidth, drawY, 40);
                        break;
                    
                    case 1:
                        for (byte place = this.digitCount; place > 0; place--)
                            graphics.drawImage(image[value / powerOfTen(place) % 10], drawX + (this.digitCount - place) * digitWidth, drawY, 36);
                        break;
                }
                break;
        }
    }
    
    /**
     * Counts decimal digits by dividing by growing powers of ten: 345 gives 3, while 0 and
     * negatives give 1.
     */
    private static byte digitCountOf(int value)
    {
        byte b = 1;
        for (int i = 10; value / i > 0; i *= 10)
            b++;
        return b;
    }
    
    /**
     * Returns 10 to the power i - 1, so place 1 selects the ones digit and place 3 divides by 100.
     */
    private static int powerOfTen(int i)
    {
        int j = 1;
        for (byte b = 0; b < i - 1; b++)
            j *= 10;
        return j;
    }
}
