/*
 * Drives a RecyclerView that mixes translator results with ad rows and a remove-ads row, all held
 * in one ListItem list. Each entry reports its own view type: 1 native ad container, 2 translator,
 * 3 remove-ads button, 4 app-install ad, 5 content ad. That type picks the holder in
 * onCreateViewHolder and the branch in onBindViewHolder. Translators added here call back on
 * start, failure and result; each callback redraws the row found by positionOf and tells the
 * ClickListener. Button clicks read the row position stored in the view's tag and pass the service
 * id and its text to that listener. Ads load only for non-pro users.
 */
package com.dalvifen.dictbox.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.dalvifen.dictbox.DictBoxApp;
import com.dalvifen.dictbox.DictBoxUtils;
import com.dalvifen.dictbox.R;
import com.dalvifen.dictbox.model.AdContainerItem;
import com.dalvifen.dictbox.model.AdItem;
import com.dalvifen.dictbox.model.AdLoader;
import com.dalvifen.dictbox.model.BaseTranslator;
import com.dalvifen.dictbox.model.FilterableItem;
import com.dalvifen.dictbox.model.ListItem;
import com.dalvifen.dictbox.model.ServiceInfo;
import com.dalvifen.dictbox.model.TextItem;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import java.util.ArrayList;
import java.util.List;

public class ResultListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements AdContainerItem.NativeAdListener, AdLoader.AdLoaderListener, BaseTranslator.TranslateListener {

    /**
     * Shared with the caller, because getItems returns this same list, and addTranslation,
     * removeAds and onAdsLoaded change it in place. Of these, only onAdsLoaded notifies
     * afterwards; the others leave the refresh to the caller.
     */
    private List<ListItem> items;

    /**
     * Receives row clicks and translator outcomes. Every call site checks it for null, so it may
     * stay unset.
     */
    ClickListener listener;
    private Context context;
    private boolean enabled = true;

    /**
     * Loads the two standalone native ads that onAdsLoaded splices into the list. It is created
     * once per adapter with the constructor's context.
     */
    AdLoader adLoader;

    public void setListener(ClickListener listener) {
        this.listener = listener;
    }

    public ResultListAdapter(Context context, List<ListItem> items) {
        this.items = items;
        this.context = context;
        adLoader = new AdLoader(context);
    }

    public List<ListItem> getItems() {
        return items;
    }

    /**
     * The adapter becomes the translator's listener before the item is added, so the translator's
     * start, failure and result callbacks come back here. No notify call is made.
     */
    public void addTranslation(BaseTranslator translator) {
        translator.setListener(this);
        items.add(translator);
    }

    /**
     * Only items implementing FilterableItem receive the filter, and each decides how to react.
     * The view is not refreshed here.
     */
    public void applyFilter(String filter) {
        for (ListItem item : items) {
            if (item instanceof FilterableItem) {
                ((FilterableItem)item).applyFilter(filter);
            }
        }
    }

    public void removeAds() {
        // Matches are gathered first and then removed in one removeAll call, because removing from
        // the list inside a for-each loop over that same list would break the iteration.
        // AdContainerItem rows are kept.
        List<ListItem> adItems = new ArrayList<>();
        for (ListItem item : items) {
            if (item instanceof TextItem || item instanceof AdItem) {
                adItems.add(item);
            }
        }
        items.removeAll(adItems);
    }

    /**
     * Marks every translator with status 2 and an empty result. In onBindViewHolder, any status
     * other than 1 means red text and the gray row squeezed to 1 pixel high, so cleared entries
     * collapse on their next bind.
     */
    public void clearTranslations() {
        for (ListItem item : items) {
            if (item instanceof BaseTranslator) {
                ((BaseTranslator) item).getInfo().status = 2;
                ((BaseTranslator) item).getInfo().result = "";
            }
        }
    }

    /**
     * Starts a translation on every translator with the same word and language pair. Progress and
     * results come back through onStarted, onFailed and onResult below.
     */
    public void updateTranslation(String word, String from, String to) {
        for (ListItem item : items) {
            if (item instanceof BaseTranslator) {
                    ((BaseTranslator) item).translate(word, from, to);
            }
        }

    }

    /**
     * Scans linearly for the first translator whose service id matches and returns -1 when none
     * does. Items of other types are skipped but still counted, so the index is a real adapter
     * position.
     */
    public int positionOf(int serviceId) {
        for (int i = 0; i < items.size(); i++) {
            ListItem item = items.get(i);
            if (item instanceof BaseTranslator) {
                if (((BaseTranslator) item).getInfo().id == serviceId) {
                    return i;
                }
            }
        }

        return -1;
    }

    // Translator Interface
    @Override
    public void onStarted(int serviceId) {
        notifyItemChanged(positionOf(serviceId));
    }

    @Override
    public void onFailed(int serviceId) {
        // A failure reaches the listener as a retry request with empty text, and then the row is
        // redrawn.
        if (listener != null) {
            listener.onRetry(serviceId, "");
        }
        notifyItemChanged(positionOf(serviceId));
    }

    @Override
    public void onResult(int serviceId, String result, boolean autodetect) {
        // The listener gets the result text before the row is redrawn. The autodetect flag is not
        // used here.
        if (listener != null) {
            listener.onTranslated(serviceId, result);
        }
        notifyItemChanged(positionOf(serviceId));
    }

    // AdListener Interface
    @Override
    public void refreshAll() {
        // Ad containers call this when their content changes. The callback carries no position, so
        // the whole list is redrawn.
        notifyDataSetChanged();
    }

    public void loadAds() {
        // Pro users get no ad loading at all. Otherwise, each AdContainerItem takes this adapter
        // as its listener and loads with the stored context, and then the AdLoader starts; its ads
        // arrive in onAdsLoaded.
        if (!DictBoxApp.getInstance().isProUser()) {
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i) instanceof AdContainerItem) {
                    AdContainerItem item = (AdContainerItem) items.get(i);
                    item.setListener(this);
                    item.load(context);
                }
            }

            adLoader.setListener(this);
            adLoader.load();
        }
    }

    /**
     * Inserts the two loaded ads at positions 1 and 7, or at the end when the list is shorter. With
     * any other ad count nothing is inserted. The lock covers only the insertion, and the refresh
     * runs after it.
     */
    @Override
    public void onAdsLoaded() {
        synchronized (items) {
            if (adLoader.ads.size() == 2) {
                items.add(1, adLoader.ads.get(0));
                // Worked example: with 10 items, the first ad goes to index 1, making 11 items,
                // and the second goes to index 7. With 3 items, the list holds 4 after the first
                // insert, so min(7, 4) puts the second ad last.
                items.add(Math.min(7, items.size()), adLoader.ads.get(1));
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public void onAdOpened() {
        // Opening an ad asks the listener to refresh ads.
        if (listener != null) {
            listener.onAdsRefresh();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        View v;
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        switch (viewType) {
            case 1:
                 v = inflater.inflate(R.layout.listview_item_native_ads, viewGroup, false);
                viewHolder = new NativeAdsHolder(v);
                break;
            case 2:
                 v = inflater.inflate(R.layout.listview_item_translator, viewGroup, false);
                viewHolder = new TranslationHolder(v);
                break;
            case 3:
                 v = inflater.inflate(R.layout.listview_item_remove_ads, viewGroup, false);
                viewHolder = new RemoveAdsHolder(v);
                break;
            case 4:
                v = inflater.inflate(R.layout.ad_app_install, viewGroup, false);
                viewHolder = new NativeAppInstallHolder(v);
                break;
            case 5:
                v = inflater.inflate(R.layout.ad_content, viewGroup, false);
                viewHolder = new NativeContentHolder(v);
                break;
        }
        return viewHolder;
    }

    View.OnClickListener removeAdsClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            if (listener != null) {
                listener.onRemoveAds();
            }
        }
    };
    View.OnClickListener titleClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            // The tag holds the position set at bind time. The size and type checks stop a stale
            // tag, for example one set before ads were spliced in, from opening a row that is not
            // a translator.
            int position = (int) view.getTag();
            if (position < items.size() && items.get(position) instanceof BaseTranslator) {
                BaseTranslator item = (BaseTranslator) items.get(position);
                ServiceInfo info = item.getInfo();
                if (listener != null) {
                    listener.onItemOpen(info.id, item.currentUrl());
                }
            }
        }
    };
    View.OnClickListener soundClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            int position = (int) view.getTag();
            if (position < items.size() && items.get(position) instanceof BaseTranslator) {
                BaseTranslator item = (BaseTranslator) items.get(position);
                ServiceInfo info = item.getInfo();
                int serviceId = info.id;
                String textToRead = info.result;
                // State 3 is the speaking state: the rebind shows the sound spinner and hides the
                // sound button, and resetState later sets the state back to 1.
                info.state = 3;
                notifyItemChanged(positionOf(serviceId));
                if (listener != null) {
                    listener.onSpeak(serviceId, textToRead);
                }
            }
        }
    };
    View.OnClickListener copyClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            int position = (int) view.getTag();
            if (position < items.size() && items.get(position) instanceof BaseTranslator) {
                BaseTranslator item = (BaseTranslator) items.get(position);
                ServiceInfo info = item.getInfo();
                int serviceId = info.id;
                String textToCopy = info.result;
                if (listener != null) {
                    listener.onCopy(serviceId, textToCopy);
                }
            }
        }
    };
    /**
     * This listener is wired only for service 5, on both its text and its edit button, and passes
     * the current result as the text to edit.
     */
    View.OnClickListener editClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            int position = (int) view.getTag();
            if (position < items.size() && items.get(position) instanceof BaseTranslator) {
                BaseTranslator item = (BaseTranslator) items.get(position);
                ServiceInfo info = item.getInfo();
                int serviceId = info.id;
                String textToEdit = info.result;
                if (listener != null) {
                    listener.onEdit(serviceId, textToEdit);
                }
            }
        }
    };

    /**
     * Sets state 1 on the first translator with this service id, which brings back its sound and
     * copy buttons, then redraws that row.
     */
    public void resetState(int serviceId) {
        for (ListItem item : items) {
            if (item instanceof BaseTranslator) {
                BaseTranslator translator = (BaseTranslator) item;
                if (translator.getInfo().id == serviceId) {
                    translator.getInfo().state = 1;
                    break;
                }
            }
        }

        notifyItemChanged(positionOf(serviceId));
    }

    @Override
    public int getItemViewType(int position) {
        // Each item chooses its own type, and onCreateViewHolder only handles types 1 to 5.
        return items.get(position).getViewType();
    }

    /**
     * Faded text is red and normal text is black. This is used for translator results whose status
     * is not 1.
     */
    private void setTextColorByState(TextView textView, boolean isFaded) {
        if (isFaded) {
            textView.setTextColor(context.getResources().getColor(R.color.red));
        } else {
            textView.setTextColor(context.getResources().getColor(R.color.black));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // The item is looked up by the holder's current adapter position, while the tags and the
        // ad binding use the position argument.
        int pos = holder.getAdapterPosition();
        ListItem item = items.get(pos);

        AdItem adItem;

        switch (holder.getItemViewType()) {

            case 1:
                Log.d("text", "Reload ADS 1");
                NativeAdsHolder nativeHolder = (NativeAdsHolder) holder;
                nativeHolder.bindAd(position);
                break;

            case 3:
                RemoveAdsHolder removeHolder = (RemoveAdsHolder) holder;
                removeHolder.removeAdsButton.setOnClickListener(removeAdsClickListener);
                break;
            case 4:
                adItem = (AdItem) item;
                // Types 4 and 5 are AdItems whose ad field is cast to the native ad class for that
                // type. The row's root view is cast to the matching native ad view.
                bindAppInstallAd((NativeAppInstallAd) adItem.ad, (NativeAppInstallAdView) holder.itemView);
                break;
            case 5:
                adItem = (AdItem) item;
                bindContentAd((NativeContentAd) adItem.ad, (NativeContentAdView) holder.itemView);
                break;

            case 2:
                TranslationHolder translationHolder = (TranslationHolder) holder;
                BaseTranslator translator = (BaseTranslator) item;
                ServiceInfo info = translator.getInfo();

                // Text, title, icon and the tags of the sound and copy buttons are set on every
                // bind, because a recycled holder keeps whatever the previous row left in it.
                translationHolder.translationText.setText(info.result);
                translationHolder.titleText.setText(info.name);
                translationHolder.soundButton.setTag(position);
                translationHolder.soundButton.setOnClickListener(soundClickListener);
                translationHolder.copyButton.setTag(position);
                translationHolder.copyButton.setOnClickListener(copyClickListener);
                // Black is set first so that service 5's grey and the red of faded rows never
                // carry over to another row.
                translationHolder.translationText.setTextColor(context.getResources().getColor(R.color.black));
                translationHolder.translatorImage.setImageResource(info.iconRes);
                // service 5 is the user-editable translation entry
                if (info.id == 5) {
                    Log.d("text", "firebase_translate1");
                    // This row holds the user's own translation. Tapping the text or the edit
                    // button opens the editor, the controls are hidden, and the grey title has no
                    // click handler.
                    translationHolder.translationText.setTag(position);
                    translationHolder.translationText.setOnClickListener(editClickListener);

                    translationHolder.translationText.setTextColor(context.getResources().getColor(R.color.grey));
                    translationHolder.editButton.setVisibility(View.VISIBLE);
                    translationHolder.editButton.setTag(position);
                    translationHolder.editButton.setOnClickListener(editClickListener);
                    translationHolder.controlFrame.setVisibility(View.GONE);
                    translationHolder.titleText.setTextColor(ContextCompat.getColor(context, R.color.material_grey_dark));
                    translationHolder.titleText.setTag(position);
                    translationHolder.titleText.setOnClickListener(null);
                } else {
                    // For every other service, the text and edit button get no click handler and
                    // the text turns red unless status is 1. The title is blue and opens the
                    // service's current URL.
                    translationHolder.translationText.setTag(position);
                    translationHolder.translationText.setOnClickListener(null);
                    translationHolder.editButton.setTag(position);
                    translationHolder.editButton.setOnClickListener(null);

                    if (info.status == 1) {
                        setTextColorByState(translationHolder.translationText, false);
                    } else {
                        setTextColorByState(translationHolder.translationText, true);
                    }
                    translationHolder.editButton.setVisibility(View.GONE);
                    // Service 6 hides the control frame here; other services show it, subject to
                    // the state handling below.
                    if (info.id == 6) {
                        translationHolder.controlFrame.setVisibility(View.GONE);
                    } else {
                        translationHolder.controlFrame.setVisibility(View.VISIBLE);
                    }

                    translationHolder.titleText.setTextColor(ContextCompat.getColor(context, R.color.material_blue_500));
                    translationHolder.titleText.setTag(position);
                    translationHolder.titleText.setOnClickListener(titleClickListener);
                }
                // The state is applied after the service branch and can override its control frame
                // choice. For example, service 5 in state 3 shows the spinner and the control
                // frame, even though the branch above hid the frame. State 2 hides every control.
                switch (info.state) {
                    case 1:
                        translationHolder.soundProgress.setVisibility(View.GONE);
                        translationHolder.soundButton.setVisibility(View.VISIBLE);
                        translationHolder.copyButton.setVisibility(View.VISIBLE);
                        if (info.id == 5 || info.id == 6) {
                            translationHolder.controlFrame.setVisibility(View.GONE);
                        } else {
                            translationHolder.controlFrame.setVisibility(View.VISIBLE);
                        }
                        break;
                    case 2:
                        translationHolder.soundProgress.setVisibility(View.GONE);
                        translationHolder.soundButton.setVisibility(View.GONE);
                        translationHolder.copyButton.setVisibility(View.GONE);
                        translationHolder.controlFrame.setVisibility(View.GONE);
                        break;
                    case 3:
                        translationHolder.soundProgress.setVisibility(View.VISIBLE);
                        translationHolder.soundButton.setVisibility(View.GONE);
                        translationHolder.copyButton.setVisibility(View.VISIBLE);
                        translationHolder.controlFrame.setVisibility(View.VISIBLE);


                        break;
                }
                // Status 1 gets the white card with 5 dp margins; any other status gets the gray
                // row squeezed to 1 pixel high.
                if (info.status == 1) {
                    translationHolder.setWhiteBackground();
                } else {
                    translationHolder.setGrayBackground();
                }
                break;
        }
    }


    /**
     * Fills in the icon, headline, body and call-to-action text. A missing star rating hides its
     * view but keeps its space. setNativeAd runs last, after the views hold the ad's content.
     */
    private void bindAppInstallAd(NativeAppInstallAd nativeAppInstallAd, NativeAppInstallAdView adView) {
        ((ImageView) adView.getIconView()).setImageDrawable(nativeAppInstallAd.getIcon().getDrawable());
        ((TextView) adView.getHeadlineView()).setText(nativeAppInstallAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(nativeAppInstallAd.getBody());
        ((Button) adView.getCallToActionView()).setText(nativeAppInstallAd.getCallToAction());

        if (nativeAppInstallAd.getStarRating() == null) {
            adView.getStarRatingView().setVisibility(View.INVISIBLE);
        } else {
            ((RatingBar) adView.getStarRatingView()).setRating(nativeAppInstallAd.getStarRating().floatValue());
            adView.getStarRatingView().setVisibility(View.VISIBLE);
        }

        // Assign native ad object to the native view.
        adView.setNativeAd(nativeAppInstallAd);
    }

    /**
     * Fills in the headline, body, call-to-action and advertiser text and the image, then attaches
     * the ad to its view.
     */
    private void bindContentAd(NativeContentAd nativeContentAd, NativeContentAdView adView) {
        ((TextView) adView.getHeadlineView()).setText(nativeContentAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(nativeContentAd.getBody());
        ((TextView) adView.getCallToActionView()).setText(nativeContentAd.getCallToAction());
        ((TextView) adView.getAdvertiserView()).setText(nativeContentAd.getAdvertiser());


        List<NativeAd.Image> images = nativeContentAd.getImages();
        // Only the first image is shown. When the list is empty, the image view is cleared of any
        // drawable left from a recycled view.
        if (images.size() > 0) {
              ((ImageView) adView.getImageView()).setImageDrawable(images.get(0).getDrawable());
        } else {
              ((ImageView) adView.getImageView()).setImageDrawable(null);
        }

        // Assign native ad object to the native view.
        adView.setNativeAd(nativeContentAd);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Holds the translator row's views, looked up once for each inflated view. Both background
     * methods also reset the layout of the row container.
     */
    private class TranslationHolder extends RecyclerView.ViewHolder {
        TextView translationText;
        TextView titleText;
        ProgressBar soundProgress;
        SmoothProgressBar smoothProgress;
        ImageButton soundButton;
        ImageButton copyButton;
        ImageButton editButton;
        FrameLayout controlFrame;
        ViewGroup itemContainer;
        ViewGroup contentContainer;
        ImageView translatorImage;

        public TranslationHolder(View itemView) {
            super(itemView);
            translationText = (TextView) itemView.findViewById(R.id.txtTranslation);
            titleText = (TextView) itemView.findViewById(R.id.translatorTitle);
            soundProgress = (ProgressBar) itemView.findViewById(R.id.soundProgressBar);
            smoothProgress = (SmoothProgressBar) itemView.findViewById(R.id.smoothProgressBar);
            soundButton = (ImageButton) itemView.findViewById(R.id.btnSound);
            copyButton = (ImageButton) itemView.findViewById(R.id.btnCopy);
            editButton = (ImageButton) itemView.findViewById(R.id.buttonYourTranslationEdit);
            controlFrame = (FrameLayout) itemView.findViewById(R.id.frameControl);
            itemContainer = (ViewGroup) itemView.findViewById(R.id.itemContainer);
            contentContainer = (ViewGroup) itemView.findViewById(R.id.contentContainer);
            translatorImage = (ImageView) itemView.findViewById(R.id.translatorImage);
        }

        public void setGrayBackground() {
            // A fixed height of 1 pixel with no margins turns the row into a thin gray strip and
            // hides the result text.
            LinearLayout.LayoutParams linearParams =
                    new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 1);
            itemContainer.setLayoutParams(linearParams);
            itemContainer.setBackgroundColor(ContextCompat.getColor(context, R.color.new_gray));
            contentContainer.setBackgroundColor(ContextCompat.getColor(context, R.color.new_gray));
        }

        public void setWhiteBackground() {
            LinearLayout.LayoutParams linearParams =
                    new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // 5 dp is converted to pixels for the margin on every side, and the height wraps the
            // content again, undoing the 1-pixel gray layout.
            int margins = (int) (DictBoxUtils.dpToPx(5.0f));
            linearParams.setMargins(margins, margins, margins, margins);
            itemContainer.setLayoutParams(linearParams);
            itemContainer.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
            contentContainer.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
        }

    }

    private class RemoveAdsHolder extends RecyclerView.ViewHolder {
        Button removeAdsButton;

        public RemoveAdsHolder(View view) {
            super(view);
            removeAdsButton = (Button) view.findViewById(R.id.btnRemoveAds);
        }
    }

    /**
     * Hosts an AdContainerItem's view inside the row; adPosition records the last position bound.
     */
    private class NativeAdsHolder extends RecyclerView.ViewHolder {
        public LinearLayout adContainer;
        int adPosition;

        public NativeAdsHolder(View view) {
            super(view);
            adContainer = (LinearLayout) view.findViewById(R.id.nativeAdsContainer);
        }

        /**
         * Synchronized on the holder. It does nothing unless the item at the position is an
         * AdContainerItem. Otherwise, the container is emptied and then either collapsed or given
         * the ad view.
         */
        public synchronized void bindAd(int position) {
                Log.d("text", "reloadAds" + position);
                adPosition = position;
                if (items.get(adPosition) instanceof AdContainerItem) {
                    AdContainerItem ad = (AdContainerItem) items.get(adPosition);
                    adContainer.removeAllViews();
                    ViewGroup.MarginLayoutParams linearParams = (ViewGroup.MarginLayoutParams) adContainer.getLayoutParams();
                    // Hidden ads and pro users get a container 1 pixel high with no margins.
                    if (ad.hidden || DictBoxApp.getInstance().isProUser()) {
                        if (linearParams != null) {
                            linearParams.setMargins(0, 0, 0, 0);
                        }
                        linearParams.height = 1;
                        adContainer.setLayoutParams(linearParams);
                    } else {
                        // A view can have only one parent, so an ad view still inside another
                        // LinearLayout, such as the container of a holder that showed it earlier,
                        // is detached first. It is added here only if it ends up without a parent.
                        if (ad.adView != null && ad.adView.getParent() != null && ad.adView.getParent() instanceof LinearLayout) {
                            ((ViewGroup) ad.adView.getParent()).removeView(ad.adView);
                        }
                        if (ad.adView.getParent() == null) {
                            adContainer.addView(ad.adView);
                        }
                        // Visible ads get 5 dp top and bottom margins and a wrap-content height,
                        // undoing any earlier collapse.
                        if (linearParams != null) {
                            int margins = (int) (DictBoxUtils.dpToPx(5.0f));
                            linearParams.setMargins(0, margins, 0, margins);
                            linearParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                            adContainer.setLayoutParams(linearParams);
                        }
                    }
                }
        }
    }

    /**
     * Callbacks for row clicks and translator events. Each passes the service id with the text
     * that goes with it, which is empty for onRetry.
     */
    public interface ClickListener {
        void onItemOpen(int serviceId, String url);

        void onCopy(int serviceId, String text);

        void onSpeak(int serviceId, String text);

        void onEdit(int serviceId, String text);

        void onRetry(int serviceId, String text);

        void onTranslated(int serviceId, String result);

        void onAdsRefresh();

        void onRemoveAds();
    }

}
