/*
 * TextView that renders HTML with images loaded through Fresco. parseHtml first scans the img tags
 * into imageEntries, then Html.fromHtml calls imageGetter for each image. imageGetter returns an
 * empty DelegateDrawable at once and starts a Fresco load. When the image arrives, its bounds come
 * from ImageFixListener or from the decoded size, and setText(getText()) lays the text out again.
 * Image spans get click handlers that report their position, and links become CallableURLSpan.
 * Drawee holders collected in drawees are cleared on each parse and attached or detached with the
 * view.
 */
package com.qihoo.dr.utils.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.Html;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.BaseMovementMethod;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.text.style.URLSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.DraweeHolder;
import com.facebook.drawee.view.MultiDraweeHolder;
import com.facebook.imagepipeline.image.ImageInfo;
import com.qihoo.dr.utils.AppLog;
import com.qihoo.dr.utils.AppResources;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RichText extends TextView {

    /**
     * imgPattern matches each img tag lazily up to the first closing bracket; srcPattern then
     * takes the first double-quoted src attribute inside that tag.
     */
    private static Pattern imgPattern = Pattern.compile("\\<img(.*?)\\>");
    private static Pattern srcPattern = Pattern.compile("src=\"(.*?)\"");

    private OnImageClickListener imageClickListener;
    private ImageFixListener imageFixListener;
    private OnUrlClickListener urlClickListener;

    /**
     * Pixel sizes, overridden from XML attributes in initAttrs.
     */
    private int defaultWidth = 88;
    private int defaultHeight = 88;
    /**
     * Applied only to links built by later parseHtml calls.
     */
    private boolean urlUnderline = false;
    /**
     * Read by setRichText(CharSequence) to choose the movement method, so it must be set before
     * the text.
     */
    private boolean canScroll = true;
    /**
     * One holder per image requested during the latest parse. Holders must follow the view's
     * attach and detach, so Fresco can load and release their images.
     */
    MultiDraweeHolder<GenericDraweeHierarchy> drawees;
    /**
     * Rebuilt on every parse and keyed by the extracted src. Images with the same src share the
     * entry stored last.
     */
    private HashMap<String, ImageEntry> imageEntries; //原始图片地址对应的编号

    public RichText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttrs(context, attrs);
    }

    public RichText(Context context) {
        this(context, null);
        initAttrs(context, null);
    }

    public RichText(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        initAttrs(context, attrs);
    }

    /**
     * Missing attributes keep the current values. The TypedArray is recycled before a fresh holder
     * set replaces drawees.
     */
    private void initAttrs(Context context, AttributeSet attrs) {
        TypedArray ta = context.obtainStyledAttributes(attrs, AppResources.Styleable.zhou_RichText);
        defaultWidth = ta.getDimensionPixelSize(AppResources.Styleable.zhou_RichText_zhou_default_width, defaultWidth);
        defaultHeight = ta.getDimensionPixelSize(AppResources.Styleable.zhou_RichText_zhou_default_height, defaultHeight);
        ta.recycle();
        initHolder();
    }

    private void initHolder() {
        drawees = new MultiDraweeHolder<>();
    }

    public void setRichText(String source) {
        CharSequence charSequence = parseHtml(source);
        setRichText(charSequence);
    }

    /**
     * LinkMovementMethod also scrolls the text. LinkTouchMovementMethod only acts on taps on
     * clickable spans and consumes every other event, so the view does not scroll.
     */
    public void setRichText(CharSequence charSequence) {
        super.setText(charSequence);
        //设置后才能点击
        this.setMovementMethod(canScroll ? LinkMovementMethod.getInstance() : LinkTouchMovementMethod.getInstance());
    }

    public void setCanScroll(boolean canScroll) {
        this.canScroll = canScroll;
    }

    /**
     * Order matters: drawees is cleared and imageEntries rebuilt before fromHtml, because fromHtml
     * calls imageGetter once per image during the parse, and imageGetter adds holders and reads
     * entries.
     */
    public CharSequence parseHtml(String source) {
        if (source == null) {
            source = "";
        }
        drawees.clear();
        parseImages(source);
        Spanned spanned = Html.fromHtml(source, imageGetter, null);
        final SpannableStringBuilder builder = (spanned instanceof SpannableStringBuilder) ?
                (SpannableStringBuilder) spanned :
                new SpannableStringBuilder(spanned);
        final ImageSpan[] imageSpans = builder.getSpans(0, builder.length(), ImageSpan.class);
        final List<String> sources = new ArrayList<>();
        // sources is shared by all click spans and is complete by the time any of them is clicked;
        // the callback receives every src along with its own index.
        for (int k = 0, l = imageSpans.length; k < l; k++) {
            final ImageSpan span = imageSpans[k];
            String src = span.getSource();
            final int start = builder.getSpanStart(span);
            final int end = builder.getSpanEnd(span);
            sources.add(src);
            final int index = k;
            ClickableSpan clickSpan = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    if (imageClickListener != null) {
                        imageClickListener.onImageClick(sources, index);
                    }
                }
            };

            // Existing clickable spans over the image range are removed, so a tap reaches only the
            // new handler.
            ClickableSpan[] spans = builder.getSpans(start, end, ClickableSpan.class);
            if (spans == null || spans.length == 0) {
            } else {
                for (ClickableSpan s : spans) {
                    builder.removeSpan(s);
                }
            }
            builder.setSpan(clickSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        final URLSpan[] urlSpans = builder.getSpans(0, builder.length(), URLSpan.class);
        int urlCount = urlSpans == null ? 0 : urlSpans.length;
        for (int k = 0; k < urlCount; k++) {
            URLSpan urlSpan = urlSpans[k];
            //必须把默认的移除后设置自己的
            int start = builder.getSpanStart(urlSpan);
            int end = builder.getSpanEnd(urlSpan);
            builder.removeSpan(urlSpan);
            // The listener and the underline flag are captured now; changing either later affects
            // only spans from the next parse.
            ClickableSpan span = new CallableURLSpan(urlSpan.getURL(), this.urlClickListener, this.urlUnderline);
            builder.setSpan(span, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // The span edits are visible here because builder is this same object whenever fromHtml
        // produced a SpannableStringBuilder.
        return spanned;
    }

    /**
     * Called by fromHtml for each image. It must return a drawable at once, so it hands back a
     * delegate that the asynchronous load fills in later.
     */
    private Html.ImageGetter imageGetter = new Html.ImageGetter() {
        @Override
        public Drawable getDrawable(String source) {
            AppLog.info("RichText", "asyncImageGetter getDrawable.source:" + source);
            final DelegateDrawable delegate = new DelegateDrawable();
            GenericDraweeHierarchy hierarchy = new GenericDraweeHierarchyBuilder(getResources()).build();
            final DraweeHolder holder = new DraweeHolder(hierarchy);
            // The holder is added before the empty-source check, so even skipped images get a
            // holder in drawees.
            drawees.add(holder);
            // The entry is null when parseImages did not capture this src, for example with a
            // single-quoted attribute; no size fix is then attempted.
            final ImageEntry imageEntry = imageEntries.get(source);
            if (TextUtils.isEmpty(source)) {
                //跳过空连接的图片
                return delegate;
            }
            DraweeController controller = (Fresco.newDraweeControllerBuilder()).setUri(Uri.parse(source))
                    .setOldController(holder.getController())
                    .setControllerListener(new ControllerListener() {
                        @Override
                        public void onSubmit(String id, Object callerContext) {
                            AppLog.warn("RichText", "onSubmit = " + id);
                        }

                        @Override
                        public void onFinalImageSet(String id, Object imageInfo, Animatable anim) {
                            handleFinalImage(id, (ImageInfo) imageInfo, anim);
                        }

                        public void handleFinalImage(String id, ImageInfo imageInfo, Animatable anim) {
                            AppLog.warn("RichText", "onFinalImageSet = " + id);
                            // The drawee's top-level drawable is drawn through the delegate.
                            // Setting this view as its callback lets it request redraws, which
                            // verifyDrawable accepts.
                            GenericDraweeHierarchy hierarchy = (GenericDraweeHierarchy) holder.getHierarchy();
                            Drawable draw = hierarchy.getTopLevelDrawable();
                            draw.setCallback(RichText.this);
                            //修复图片尺寸
                            boolean fix = false;
                            // The listener may set width and height on the entry; they are used
                            // only if both have been changed from -1.
                            if (imageFixListener != null && imageEntry != null) {
                                imageFixListener.fixImage(imageEntry);
                                fix = imageEntry.width != -1 && imageEntry.height != -1;
                                if (fix) {
                                    draw.setBounds(0, 0, imageEntry.getWidth(), imageEntry.getHeight());
                                    delegate.setBounds(0, 0, imageEntry.getWidth(), imageEntry.getHeight());
                                }
                            }
                            //没有修复成功则重置为原始尺寸
                            if (!fix) {
                                draw.setBounds(0, 0, imageInfo.getWidth(), imageInfo.getHeight());
                                delegate.setBounds(0, 0, imageInfo.getWidth(), imageInfo.getHeight());
                            }
                            // The delegate's bounds are set before the text is set again, because
                            // the image span measures its drawable's bounds when the text is laid
                            // out.
                            delegate.setDrawable(draw);
                            //重新设置让图片刷新
                            setText(getText());
                            AppLog.info("RichText", "onFinalImageSet width:" + imageInfo.getWidth() + ",height:" + imageInfo.getHeight ());
                        }

                        @Override
                        public void onIntermediateImageSet(String id, Object imageInfo) {
                            handleIntermediateImage(id, (ImageInfo) imageInfo);
                        }

                        public void handleIntermediateImage(String id, ImageInfo imageInfo) {
                            AppLog.info("RichText", "onIntermediateImageSet width:" + imageInfo.getWidth() + ",height:" + imageInfo.getHeight());
                        }

                        @Override
                        public void onIntermediateImageFailed(String id, Throwable throwable) {
                            AppLog.warn("RichText", "onIntermediateImageFailed = " + id);
                        }

                        @Override
                        public void onFailure(String id, Throwable throwable) {
                            AppLog.warn("RichText", "onFailure = " + id);
                        }

                        @Override
                        public void onRelease(String id) {
                            AppLog.warn("RichText", "onRelease = " + id);
                        }
                    })
                    .build();
            holder.setController(controller);

            return delegate;
        }
    };
    /**
     * Placeholder given to the image span straight away. It has empty bounds and draws nothing
     * until setDrawable supplies the loaded image, then it forwards every draw call.
     */
    private static final class DelegateDrawable extends BitmapDrawable {

        private Drawable drawable;

        public DelegateDrawable() {
        }

        @Override
        public void draw(Canvas canvas) {
            Drawable drawable = this.drawable;
            if (drawable != null) {
                drawable.draw(canvas);
            }
        }
        public void setDrawable(Drawable drawable) {
            AppLog.warn("RichText", "setDrawable" + drawable);
            this.drawable = drawable;
        }
    }

    /**
     * Runs before fromHtml so imageGetter can find each src. Tags without a non-empty
     * double-quoted src are skipped.
     */
    private void parseImages(String source) {
        imageEntries = new HashMap<>();
        Matcher matcher = imgPattern.matcher(source);
        int index = 0;
        while (matcher.find()) {
            String img = matcher.group().trim();
            Matcher m = srcPattern.matcher(img);
            String oriUrl = null;
            if (m.find()) {
                String imgSrc = m.group().trim();
                // Dropping the "src=" prefix leaves the quoted value, which extractSrc unwraps.
                // Example: src="a.png" yields a.png.
                oriUrl = extractSrc(imgSrc.substring("src=".length()));
            }
            if (TextUtils.isEmpty(oriUrl)) {
                continue;
            }
            ImageEntry entry = new ImageEntry(oriUrl, index);
            imageEntries.put(entry.url, entry);
            index++;
        }
    }

    /**
     * Returns the text between the first pair of double quotes, or null when there is no such
     * pair.
     */
    private static String extractSrc(String url){
        String result = null;
        Pattern pattern = Pattern.compile("\"(.*?)\"");
        Matcher matcher = pattern.matcher(url);
        if (matcher.find()) {
            result = matcher.group(1);
        }
        return result;
    }

    /**
     * Always returns true, so a Fresco drawable that is not one of the TextView's own drawables
     * can still make this view redraw.
     */
    @Override
    protected boolean verifyDrawable(Drawable who) {
        super.verifyDrawable(who);
        return true;
    }

    public void setUrlSpanDisplayUnderline(boolean underline) {
        this.urlUnderline = underline;
    }

    public void setOnImageClickListener(OnImageClickListener listener) {
        this.imageClickListener = listener;
    }

    public void setImageFixListener(ImageFixListener imageFixListener) {
        this.imageFixListener = imageFixListener;
    }

    public void setOnURLClickListener(OnUrlClickListener clickListenerAdapter) {
        this.urlClickListener = clickListenerAdapter;
    }

    /**
     * Detaching the holders lets Fresco release image resources while the view is off screen;
     * onAttachedToWindow reattaches them.
     */
    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        drawees.onDetach();
        AppLog.warn("RichText", "onDetachedFromWindow");
    }


    @Override
    public void onStartTemporaryDetach() {
        super.onStartTemporaryDetach();
        AppLog.warn("RichText", "onStartTemporaryDetach");
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        drawees.onAttach();
        AppLog.warn("RichText", "onAttachedToWindow");
    }


    @Override
    public void onFinishTemporaryDetach() {
        super.onFinishTemporaryDetach();
        AppLog.warn("RichText", "onFinishTemporaryDetach");
    }

    /**
     * Link span with a click hook and a configurable underline, used by both RichText and
     * RichEditText.
     */
    public static class CallableURLSpan extends URLSpan {
        private OnUrlClickListener urlClickListener;
        private boolean underline = false;

        /**
         * Set by RichEditText.parseRichData to the time the span was built.
         */
        public long clickTime;

        public CallableURLSpan(String url, OnUrlClickListener listener) {
            super(url);
            this.urlClickListener = listener;
        }

        public CallableURLSpan(String url, OnUrlClickListener listener, boolean underline) {
            super(url);
            this.urlClickListener = listener;
            this.underline = underline;
        }

        /**
         * A listener returning true consumes the click. Otherwise URLSpan's default handling opens
         * the URL.
         */
        @Override
        public void onClick(View widget) {
            if (urlClickListener != null && urlClickListener.onUrlClick(getURL())) {
                return;
            }
            super.onClick(widget);
        }

        /**
         * Does not call the parent method, so only the underline is set and the link keeps the
         * normal text colour.
         */
        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setUnderlineText(underline);
        }
    }

    /**
     * Called once per loaded image with its entry; setting both width and height overrides the
     * decoded size.
     */
    public interface ImageFixListener {
        void fixImage(ImageEntry entry);
    }

    /**
     * Receives every image src from the latest parse and the index of the tapped image within that
     * list.
     */
    public interface OnImageClickListener{
        void onImageClick(List<String> imageUrls, int position);
    }

    /**
     * Return true to handle the URL yourself and skip the default opening.
     */
    public interface OnUrlClickListener {
        boolean onUrlClick(String url);
    }

    /**
     * Width and height stay -1 until an ImageFixListener sets them; -1 means "use the decoded
     * size".
     */
    public static class ImageEntry {
        public ImageEntry(String url, int pos) {
            this.url = url;
        }

        private int width = -1;
        private int height = -1;

        public int getHeight() {
            return height;
        }

        public int getWidth() {
            return width;
        }

        public void setWidth(int width) {
            this.width = width;
        }

        public void setHeight(int height) {
            this.height = height;
        }

        private int index = 0;
        private final String url;
    }


    public static class LinkTouchMovementMethod extends BaseMovementMethod {

        private static LinkTouchMovementMethod instance;

        /**
         * Single shared instance, created on first use with a double check under the class lock.
         */
        public static LinkTouchMovementMethod getInstance() {
            if (instance == null) {
                synchronized (LinkTouchMovementMethod.class) {
                    if (instance == null) {
                        instance = new LinkTouchMovementMethod();
                    }
                }
            }
            return instance;
        }

        private LinkTouchMovementMethod() {
        }

        /**
         * Consumes every touch event, so the TextView neither scrolls nor selects. On ACTION_DOWN
         * and ACTION_UP it finds the character under the touch, and on ACTION_UP it calls the
         * first clickable span there.
         */
        @Override
        public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
            int action = event.getAction();
            if (action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_DOWN) {
                return true;
            }
            int x = (int) event.getX();
            int y = (int) event.getY();
            // Converts view coordinates to layout coordinates. Example: a touch at x 50 with left
            // padding 10 and no scroll becomes layout x 40.
            x -= widget.getTotalPaddingLeft();
            y -= widget.getTotalPaddingTop();
            x += widget.getScrollX();
            y += widget.getScrollY();
            Layout layout = widget.getLayout();
            int line = layout.getLineForVertical(y);
            int off = layout.getOffsetForHorizontal(line, x);
            // A zero-length query returns the spans that cover this offset or touch it at either
            // edge; more than one can match, and only the first is clicked.
            ClickableSpan[] link = buffer.getSpans(off, off, ClickableSpan.class);
            if (link.length != 0) {
                if (action == MotionEvent.ACTION_UP) {
                    link[0].onClick(widget);
                }
            }
            return true;
        }
    }
}
