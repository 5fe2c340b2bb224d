/*
 * Builds a popup menu on top of a PopupWindow. The content is either a default vertical
 * LinearLayout or an inflated layout that holds a view with id rootContainer. Items are inflated
 * from layout resources, get an optional caption, image, tag and click listener, and are appended
 * to the root container. They are also kept in a list so findByTag and findByIndex can return
 * them. Every show overload ends in show(x, y, gravity), which measures the content and then posts
 * showAtLocation through a Handler with a 100 ms delay.
 */
package com.dratalio.android.assistantwinemaker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;

public class MkPopupMenu {
    // Класс, добавлен, как полезная штука для вызова всплывающего меню
    // создание меню идет по макету. Имеет встроенные методы добавления пунктов меню.
    // Для вызова меню, необходимо вызвать метод show.
    // Пока рассматривается только один вариант расположения корневого вью.

    private static final String TAG = "MkPopupMenu___";

    /**
     * Used for inflating item layouts and for looking up the ids itemText, itemImage and
     * rootContainer by name.
     */
    private final Context          context;

    private final PopupWindow      popupWindow;
    private final View             contentView;
    private final View             rootContainerView;
    /**
     * Keeps items in the same order as addItem was called, so the index passed to findByIndex
     * matches the order of addition.
     */
    private final ArrayList<View>  itemsList;

    public  MkPopupMenu(Context context)  {
        // A layoutID of 0 selects the default layout that the constructor builds in code.
        this(context,0);
    }

    public MkPopupMenu(Context context, int layoutID)  {
        this.context = context;
        popupWindow = new PopupWindow(context);

        popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);                             // этот параметр, если setOutsideTouchable(false)
        //                           обязательно ставить true , иначе не закроется при нажатии за
        //                           границами поповера

        BitmapDrawable background = new BitmapDrawable(context.getApplicationContext().getResources(), Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        popupWindow.setBackgroundDrawable(background);
        popupWindow.setOutsideTouchable(false);

        // In the default case the content view is also the root container, so the LinearLayout
        // cast in addItem always succeeds.
        if (layoutID==0){
            // Используем разметку по умолчанию
            contentView =   new LinearLayout(context);
            ((LinearLayout) contentView).setOrientation(LinearLayout.VERTICAL);
            rootContainerView = contentView;
        } else {
            // Загружаем разметку
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // The layout is inflated with no parent, so layout params on its root element are not
            // applied.
            contentView = inflater.inflate(layoutID, null);

            // Checking it was the correct XML
            int id = context.getResources().getIdentifier("rootContainer", "id", context.getPackageName());
            // getIdentifier only shows that an id named rootContainer exists among the app's
            // resources. Whether this particular layout holds it shows up in findViewById below,
            // which returns null if it does not.
            if (id == 0)    throw new RuntimeException(context.toString() + " Layout must be or contain layout with ID 'rootContainer'");

            // addItem casts this view to LinearLayout, so the rootContainer view in a custom
            // layout has to be a LinearLayout or a subclass of it.
            rootContainerView = contentView.findViewById(id);


        }
        popupWindow.setContentView(contentView);

        itemsList = new ArrayList<>();
    }

    public void show(final int x, final int y, final int gravity){

        View popupLayout = popupWindow.getContentView();

        // Need to do this in order to get the measurement to work
        popupLayout.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);

        // The no-argument Handler binds to the Looper of the calling thread, so show has to be
        // called from a thread that has one, such as the UI thread.
        Handler h = new Handler();
        h.postDelayed(new Runnable() {
            public void run() {
                if (popupWindow != null)
                    popupWindow.showAtLocation(popupLayout, gravity, x, y);
            }
        }, 100L);
    }

    /**
     * With NO_GRAVITY, x and y are offsets from the top-left of the window.
     */
    public void show(final int x, final int y){
        show(x,y, Gravity.NO_GRAVITY);
    }

    /**
     * Both offsets are zero, so the gravity alone places the popup; for example, Gravity.CENTER
     * centres it.
     */
    public void show(final int gravity){
        show(0, 0, gravity);
    }

    /**
     * Places the popup so its bottom-right corner meets the anchor's visible bottom-right corner.
     * For example, an anchor with right 500 and bottom 800 and a popup measuring 200 by 300 gives
     * show(300, 500).
     */
    public void show(final View v){
        Rect rect = new Rect();
        v.getGlobalVisibleRect(rect);

        // The content is measured here because getMeasuredWidth and getMeasuredHeight are still
        // zero before the popup has been laid out for the first time.
        contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int sizeX = contentView.getMeasuredWidth();
        int sizeY = contentView.getMeasuredHeight();

        show(rect.right-sizeX, rect.bottom-sizeY);
    }

    public void dismiss(){
        if (popupWindow != null) popupWindow.dismiss();
    }

    /**
     * Throws ClassCastException if the root container is not a LinearLayout.
     */
    public void addItem(View view){
        ((LinearLayout) rootContainerView).addView(view);

        itemsList.add(view);
    }

    /**
     * A zero captionID or imageID skips that part, so the item layout needs the matching view id
     * only when a non-zero resource is given.
     */
    public void addItem(int layoutID, int captionID, int imageID, Object objectTag, final View.OnClickListener l){
        addItem(resourceContainer(layoutID, captionID, imageID, objectTag, l));
    }

    public void addItem(int layoutID, final View.OnClickListener l){
        addItem(resourceContainer(layoutID, 0, 0, null, l));
    }

    public void addItem(int layoutID, Object objectTag, final View.OnClickListener l){
        addItem(resourceContainer(layoutID, 0, 0, objectTag, l));
    }


    /**
     * Inflates one item, makes it clickable and attaches the listener and tag. The ids itemText
     * and itemImage are looked up by name, and only when a caption or image is requested.
     */
    private View resourceContainer(int layoutID, int captionID, int imageID, Object objectTag, final View.OnClickListener l){
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(layoutID, null);
        view.setClickable(true);
        view.setOnClickListener(l);
        // The tag stored here is what findByTag compares against.
        view.setTag(objectTag);

        //Add caption
        if (captionID !=0) {
            int id = context.getResources().getIdentifier("itemText", "id", context.getPackageName());
            if (id == 0) throw new RuntimeException(context.toString() + " TextView ID must be 'itemText'");

            TextView textView = view.findViewById(id);
            textView.setText(captionID);
        }

        //Add image
        if (imageID!=0) {
            int id = context.getResources().getIdentifier("itemImage", "id", context.getPackageName());
            if (id == 0) throw new RuntimeException(context.toString() + " ImageView ID must be 'itemImage'");

            ImageView imageView = view.findViewById(id);
            imageView.setImageResource(imageID);
        }
        return view;
    }

    /**
     * Compares tags with ==, so only the same object matches; an equal but distinct object does
     * not. It returns the first match in order of addition, or null if there is none.
     * findByTag(null) returns the first item added without a tag.
     */
    public View findByTag(Object tag){
        View item;
        for (int i=0; i<itemsList.size(); i++)
        {
            item = itemsList.get(i);
            if (item.getTag()==tag) return item;
        }
        return null;
    }

    /**
     * Throws IndexOutOfBoundsException for an index outside 0 to size-1.
     */
    public View findByIndex(int index){
        return itemsList.get(index);
    }

    private View simpleItem(){

        LinearLayout container = new LinearLayout(context);
        container.setOrientation(LinearLayout.HORIZONTAL);
        container.setGravity(Gravity.CENTER_VERTICAL);
        container.setClickable(true);
        container.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        ImageView imageV = new ImageView(context);
        imageV.setImageResource(R.mipmap.ic_launcher);
        container.addView(imageV);

        TextView textCapture = new TextView(context);
        textCapture.setText("hello");
        container.addView(textCapture);

        return container;
    }
}
