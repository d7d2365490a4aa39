package kr.co.melsara.golf.func;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws its text line by line itself. Each newline-separated segment is cut with Paint.breakText
 * to the width inside the padding, and the pieces are kept in mCutStr for onDraw.
 */
public class CTextView extends TextView {

    private List<String> mCutStr;
    private Paint mPaint;
    private int mAvailableWidth = 0;
    
    public CTextView(Context context) {
        super(context);
        mCutStr = new ArrayList<String>();
    }
    
    public CTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mCutStr = new ArrayList<String>();
    }

    /**
     * Returns the height to measure. When h is 0 it is one getLineHeight per cut line plus the
     * vertical padding, e.g. 3 lines at 40px with 10px top and bottom gives 140; otherwise it is h
     * plus the padding. When w <= 0, mCutStr keeps its previous lines.
     */
    private int setTextInfo(String str, int w, int h) {
        
        int height = h;
        
        mPaint = getPaint();
        mPaint.setColor(getTextColors().getDefaultColor());
        mPaint.setTextSize(getTextSize());
        
        if(w > 0) {
            mAvailableWidth = w - getPaddingLeft() - getPaddingRight();
            // 2. 전처리
            // 2-1. 저장공간을 리셋한다.
            mCutStr.clear();
            // 2-2. 원하는 문자열로 쪼갠다(strArry에는 행 단위로 쪼갠 문자열들이 들어 있다.)
            String[] strArry = str.split("\n");
            // 3. 전처리된 문자열을 각 행의 길이에 맞게 자르기 시작한다.(이 모든 작업은 화면에 표시되는 단위가 각 행이기 때문이다.)
            for(int indexStr = 0; indexStr < strArry.length; indexStr++) {                 
                // 3-1. 빈 문자열 처리
                if(strArry[indexStr].length() == 0) {
                    // An empty segment would make breakText return 0 and add no line, so a space
                    // keeps the blank line and its height. String.split drops trailing empty
                    // strings, so trailing newlines still add nothing.
                    strArry[indexStr] = " ";
                }                      
                // 3-2. strArry[indexStr]의 문자열을 잘라내기 시작한다.
                while(true) {
                    // 자를 위치를 지정한다.(반환된 breakText는 0~현재위치까지의 문자열 길이이다.)
                    int breakText = mPaint.breakText(strArry[indexStr], true, mAvailableWidth, null);
                    // 잘라낼 문자가 있으면
                    if(breakText > 0) {
                        // mCutStr에 잘라낸 행을 추가한다.
                        mCutStr.add(strArry[indexStr].substring(0, breakText));
                        // 다음 loop를 위해 잘라낸 위치를 줄인다.
                        strArry[indexStr] = strArry[indexStr].substring(breakText);
                        // 높이가 직접 지정되어 있지 않으면
                        if(h == 0) {
                            // 줄바꿈 될때 마다 1라인씩 추가한다.
                            height += getLineHeight();
                        }
                    } else {
                        // breakText returns 0 once the segment is used up. It also returns 0 when
                        // not even the first character fits, and then the rest of that segment is
                        // not drawn.
                        break;
                    }
                }
            }
        }
        // padding을 고려하지 않은 height이므로 더해 준다.
        height += getPaddingTop() + getPaddingBottom();
        return height;
    }
 
    /**
     * super.onDraw is not called, so only mCutStr is painted. mPaint is null until the first
     * setTextInfo, but mCutStr is empty then too.
     */
    protected void onDraw(Canvas canvas) {
        // drawText takes the baseline as y, so the first line sits one line height below the top
        // padding.
        float baseHeight = getLineHeight() + getPaddingTop();
        for(String str : mCutStr) {
            canvas.drawText(str, getPaddingLeft(), baseHeight, mPaint);
            baseHeight += getLineHeight();
        }
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // 원래의 문자열을 가져온다(정렬이 제대로 되어 있어야 한다.)
        String strTotal = getText().toString();
        
        // padding은 setTextInfo 안에서 빼 준다.
        int nHeight = setTextInfo(strTotal, width, height);
            // 지정된 높이가 없으면 계산된 높이를 넣어준다.
            if(height == 0) {
              // A height spec size of 0 means no height was given, so the height computed from the
              // cut lines is used.
              height = nHeight;
            }
        setMeasuredDimension(width, height);
    }
    
    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        // 원래의 문자열을 가져온다(정렬이 제대로 되어 있어야 한다.)
        String strTotal = text.toString();
        // 원래의 문자열을 가져온 후 각 행마다 나눈다.(변경된 텍스트를 적용하기 위해)
        setTextInfo(strTotal, getWidth(), getHeight());
    }
    
    @Override
    protected void onSizeChanged(int curWidth, int curHeight, int oldWidth, int oldHeight) {
        // 원래의 문자열을 가져온다(정렬이 제대로 되어 있어야 한다.)
        String strTotal = getText().toString();
        // 화면이 변경되면 자동으로 처리한다.(가로폭이 변하지 않았다면 처리하지 않는다.)
        if(curWidth != oldWidth) {
            // Line breaks depend only on the width, so a height-only change keeps the current
            // lines.
            setTextInfo(strTotal, curWidth, curHeight);
        }
    }
}
