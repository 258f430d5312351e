/*
 * Gives typed, final references to the views of the R.layout.fragment_free_subscription layout, so
 * callers reach each child without their own lookups or casts. inflate builds the tree from that
 * layout and hands its root to bind, and bind can also be called on a tree inflated elsewhere.
 * bind looks up thirty-two child views by id in a fixed order and casts each to its declared
 * class. It calls the constructor, which just stores them, only when all are present. The first
 * absent id ends the search with an exception that names it.
 */
package ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBindings;

import com.mivonia.texttospeech.R;
import com.mivonia.texttospeech.ui.widget.SubscriptionContentView;

/**
 * References are fixed when the object is built and never looked up again, so if the view tree is
 * replaced or re-inflated a new binding has to be made for the new views.
 */
public final class FragmentFreeSubscriptionBinding {
    /**
     * Top view of the layout; bind casts its argument to ConstraintLayout, so the root passed in
     * must be that class or a subclass.
     */
    public final ConstraintLayout root;

    /**
     * This and every child field below hold the view bind found under the matching id, cast to the
     * declared class; when the object comes from bind or inflate none of them is null, though the
     * constructor itself would accept nulls.
     */
    public final AppCompatButton accountHoldButton;

    public final AppCompatButton accountPausedButton;

    public final AppCompatButton loginButton;

    public final AppCompatButton paymentButton;

    public final AppCompatImageButton refreshButton;

    public final AppCompatButton transferButton;

    public final FrameLayout paywallContainer;

    public final FrameLayout refreshContainer;

    public final FrameLayout servicesContainer;

    public final LinearLayoutCompat servicesTitleContainer;

    public final CardView contentMessage;

    public final TextView contentMessageText;

    public final CardView accountHoldMessage;

    public final CardView accountPausedMessage;

    public final TextView accountPausedMessageText;

    /**
     * Typed as TextView, unlike the CardView message fields around it, so the view under
     * home_grace_period_message only needs to be some TextView for bind's cast to succeed.
     */
    public final TextView gracePeriodMessage;

    public final CardView smallCard;

    public final CardView transferMessage;

    public final ImageView requireLoginIcon;

    public final ImageView transferIcon;

    public final CardView loginMessage;

    public final ContentLoadingProgressBar loginProgress;

    public final ContentLoadingProgressBar subsProgress;

    public final RecyclerView recycler;

    public final SwipeRefreshLayout refreshLayout;

    /**
     * Declared as the app's own SubscriptionContentView widget; the view under subs_content must
     * be that class or a subclass, or the cast in bind throws ClassCastException.
     */
    public final SubscriptionContentView subsContent;

    public final AppCompatTextView exportLimitText;

    public final AppCompatTextView readLimitText;

    public final AppCompatTextView renewsOnText;

    public final TextView requireLoginText;

    public final TextView restoreMessageText;

    public final TextView transferText;

    /**
     * Copies each argument into its field, in the same order bind passes them. It checks nothing,
     * neither for null nor for the views belonging under rootView, so code calling it directly
     * rather than through bind must supply a complete, matching set.
     */
    public FragmentFreeSubscriptionBinding(ConstraintLayout rootView,
            AppCompatButton accountHoldButton, AppCompatButton accountPausedButton,
            AppCompatButton loginButton, AppCompatButton paymentButton,
            AppCompatImageButton refreshButton, AppCompatButton transferButton,
            FrameLayout paywallContainer, FrameLayout refreshContainer,
            FrameLayout servicesContainer, LinearLayoutCompat servicesTitleContainer,
            CardView contentMessage, TextView contentMessageText, CardView accountHoldMessage,
            CardView accountPausedMessage, TextView accountPausedMessageText,
            TextView gracePeriodMessage, CardView smallCard, CardView transferMessage,
            ImageView requireLoginIcon, ImageView transferIcon, CardView loginMessage,
            ContentLoadingProgressBar loginProgress, ContentLoadingProgressBar subsProgress,
            RecyclerView recycler, SwipeRefreshLayout refreshLayout,
            SubscriptionContentView subsContent, AppCompatTextView exportLimitText,
            AppCompatTextView readLimitText, AppCompatTextView renewsOnText,
            TextView requireLoginText, TextView restoreMessageText, TextView transferText) {
        this.root = rootView;
        this.accountHoldButton = accountHoldButton;
        this.accountPausedButton = accountPausedButton;
        this.loginButton = loginButton;
        this.paymentButton = paymentButton;
        this.refreshButton = refreshButton;
        this.transferButton = transferButton;
        this.paywallContainer = paywallContainer;
        this.refreshContainer = refreshContainer;
        this.servicesContainer = servicesContainer;
        this.servicesTitleContainer = servicesTitleContainer;
        this.contentMessage = contentMessage;
        this.contentMessageText = contentMessageText;
        this.accountHoldMessage = accountHoldMessage;
        this.accountPausedMessage = accountPausedMessage;
        this.accountPausedMessageText = accountPausedMessageText;
        this.gracePeriodMessage = gracePeriodMessage;
        this.smallCard = smallCard;
        this.transferMessage = transferMessage;
        this.requireLoginIcon = requireLoginIcon;
        this.transferIcon = transferIcon;
        this.loginMessage = loginMessage;
        this.loginProgress = loginProgress;
        this.subsProgress = subsProgress;
        this.recycler = recycler;
        this.refreshLayout = refreshLayout;
        this.subsContent = subsContent;
        this.exportLimitText = exportLimitText;
        this.readLimitText = readLimitText;
        this.renewsOnText = renewsOnText;
        this.requireLoginText = requireLoginText;
        this.restoreMessageText = restoreMessageText;
        this.transferText = transferText;
    }

    /**
     * Resolves every required child of rootView and returns a binding only when all of them exist.
     * The order of lookups matters for the error: if both btn_login and tv_transfer are absent,
     * the search stops at btn_login, so only that name is reported. A view that is present under
     * an id but is of another class passes the null check and surfaces instead as
     * ClassCastException from its cast.
     */
    public static FragmentFreeSubscriptionBinding bind(View rootView) {

        // Leaves the block with the id of the first view that is missing.
        int id;
        // id is set before each lookup, so at any break it still holds the id whose view came back
        // null; the success path returns from inside the block, so the code after it runs only on
        // failure.
        missingId: {
            id = R.id.account_hold_button;
            // findChildViewById returns null instead of throwing when no view below rootView
            // carries the id, which is what each following null check relies on.
            AppCompatButton accountHoldButton = (AppCompatButton)ViewBindings.
                findChildViewById(rootView, id);

            if (accountHoldButton == null) {
                break missingId;
            }

            id = R.id.account_paused_button;
            AppCompatButton accountPausedButton = (AppCompatButton)ViewBindings.
                findChildViewById(rootView, id);

            if (accountPausedButton == null) {
                break missingId;
            }

            id = R.id.btn_login;
            AppCompatButton loginButton = (AppCompatButton)ViewBindings.findChildViewById(rootView,
                id);

            if (loginButton == null) {
                break missingId;
            }

            id = R.id.btn_payment;
            AppCompatButton paymentButton = (AppCompatButton)ViewBindings.findChildViewById(
                rootView, id);

            if (paymentButton == null) {
                break missingId;
            }

            id = R.id.btn_refresh;
            AppCompatImageButton refreshButton = (AppCompatImageButton)ViewBindings.
                findChildViewById(rootView, id);

            if (refreshButton == null) {
                break missingId;
            }

            id = R.id.btn_transfer;
            AppCompatButton transferButton = (AppCompatButton)ViewBindings.findChildViewById(
                rootView, id);

            if (transferButton == null) {
                break missingId;
            }

            id = R.id.container_paywall;
            FrameLayout paywallContainer = (FrameLayout)ViewBindings.findChildViewById(rootView, id);

            if (paywallContainer == null) {
                break missingId;
            }

            id = R.id.container_refresh;
            FrameLayout refreshContainer = (FrameLayout)ViewBindings.findChildViewById(rootView, id);

            if (refreshContainer == null) {
                break missingId;
            }

            id = R.id.container_services;
            FrameLayout servicesContainer = (FrameLayout)ViewBindings.findChildViewById(rootView, id);

            if (servicesContainer == null) {
                break missingId;
            }

            id = R.id.container_services_title;
            LinearLayoutCompat servicesTitleContainer = (LinearLayoutCompat)ViewBindings.
                findChildViewById(rootView, id);

            if (servicesTitleContainer == null) {
                break missingId;
            }

            id = R.id.content_message;
            CardView contentMessage = (CardView)ViewBindings.findChildViewById(rootView, id);

            if (contentMessage == null) {
                break missingId;
            }

            id = R.id.content_message_text;
            TextView contentMessageText = (TextView)ViewBindings.findChildViewById(rootView, id);

            if (contentMessageText == null) {
                break missingId;
            }

            id = R.id.home_account_hold_message;
            CardView accountHoldMessage = (CardView)ViewBindings.findChildViewById(rootView, id);

            if (accountHoldMessage == null) {
                break missingId;
            }

            id = R.id.home_account_paused_message;
            CardView accountPausedMessage = (CardView)ViewBindings.findChildViewById(
                rootView, id);

            if (accountPausedMessage == null) {
                break missingId;
            }

            id = R.id.home_account_paused_message_text;
            TextView accountPausedMessageText = (TextView)ViewBindings.findChildViewById(
                rootView, id);

            if (accountPausedMessageText == null) {
                break missingId;
            }

            id = R.id.home_grace_period_message;
            TextView gracePeriodMessage = (TextView)ViewBindings.findChildViewById(rootView, id);

            if (gracePeriodMessage == null) {
                break missingId;
            }

            id = R.id.home_small_card;
            CardView smallCard = (CardView)ViewBindings.findChildViewById(rootView, id);

            if (smallCard == null) {
                break missingId;
            }

            id = R.id.home_transfer_message;
            CardView transferMessage = (CardView)ViewBindings.findChildViewById(rootView, id);

            if (transferMessage == null) {
                break missingId;
            }

            id = R.id.iv_require_login;
            ImageView requireLoginIcon = (ImageView)ViewBindings.findChildViewById(rootView, id);

            if (requireLoginIcon == null) {
                break missingId;
            }

            id = R.id.iv_transfer;
            ImageView transferIcon = (ImageView)ViewBindings.findChildViewById(rootView, id);

            if (transferIcon == null) {
                break missingId;
            }

            id = R.id.login_message;
            CardView loginMessage = (CardView)ViewBindings.findChildViewById(rootView, id);

            if (loginMessage == null) {
                break missingId;
            }

            id = R.id.pb_login_loading;
            ContentLoadingProgressBar loginProgress = (ContentLoadingProgressBar)ViewBindings
                    .findChildViewById(rootView, id);

            if (loginProgress == null) {
                break missingId;
            }

            id = R.id.pb_subs;
            ContentLoadingProgressBar subsProgress = (ContentLoadingProgressBar)ViewBindings.
                findChildViewById(rootView, id);

            if (subsProgress == null) {
                break missingId;
            }

            id = R.id.recycler;
            RecyclerView recycler = (RecyclerView)ViewBindings.findChildViewById(rootView, id);

            if (recycler == null) {
                break missingId;
            }

            id = R.id.refresh_layout;
            SwipeRefreshLayout refreshLayout = (SwipeRefreshLayout)ViewBindings.findChildViewById(
                rootView, id);

            if (refreshLayout == null) {
                break missingId;
            }

            id = R.id.subs_content;
            SubscriptionContentView subsContent = (SubscriptionContentView)ViewBindings.
                findChildViewById(rootView, id);

            if (subsContent == null) {
                break missingId;
            }

            id = R.id.tv_export_limit;
            AppCompatTextView exportLimitText = (AppCompatTextView)ViewBindings.findChildViewById(
                rootView, id);

            if (exportLimitText == null) {
                break missingId;
            }

            id = R.id.tv_read_limit;
            AppCompatTextView readLimitText = (AppCompatTextView)ViewBindings.findChildViewById(
                rootView, id);

            if (readLimitText == null) {
                break missingId;
            }

            id = R.id.tv_renews_on;
            AppCompatTextView renewsOnText = (AppCompatTextView)ViewBindings.findChildViewById(
                rootView, id);

            if (renewsOnText == null) {
                break missingId;
            }

            id = R.id.tv_require_login;
            TextView requireLoginText = (TextView)ViewBindings.findChildViewById(rootView, id);

            if (requireLoginText == null) {
                break missingId;
            }

            id = R.id.tv_restore_message;
            TextView restoreMessageText = (TextView)ViewBindings.findChildViewById(rootView, id);

            if (restoreMessageText == null) {
                break missingId;
            }

            id = R.id.tv_transfer;
            TextView transferText = (TextView)ViewBindings.findChildViewById(rootView, id);

            if (transferText == null) {
                break missingId;
            }

            // Reached only after all thirty-two checks pass. The root is cast here, after the
            // children, so a root of the wrong class is reported only once every child has been
            // found.
            return new FragmentFreeSubscriptionBinding((ConstraintLayout)rootView,
                    accountHoldButton, accountPausedButton, loginButton, paymentButton,
                    refreshButton, transferButton, paywallContainer, refreshContainer,
                    servicesContainer, servicesTitleContainer, contentMessage, contentMessageText,
                    accountHoldMessage, accountPausedMessage, accountPausedMessageText,
                    gracePeriodMessage, smallCard, transferMessage, requireLoginIcon, transferIcon,
                    loginMessage, loginProgress, subsProgress, recycler, refreshLayout, subsContent,
                    exportLimitText, readLimitText, renewsOnText, requireLoginText,
                    restoreMessageText, transferText);
        }
        // Turns the numeric id into its resource name in the package:type/entry form, for example
        // package:id/btn_payment when paymentButton was the first one missing, so the message
        // names the layout id rather than a bare integer.
        String missingId = rootView.getResources().getResourceName(id);

        // No partial binding is ever returned: a caller gets either a binding with every reference
        // set or this exception.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    /**
     * Creates the view tree from R.layout.fragment_free_subscription and binds it. parent may be
     * null only when attachToParent is false, since it is dereferenced for addView otherwise.
     */
    public static FragmentFreeSubscriptionBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {

        // Passing false makes inflate return the layout's own root rather than parent, which bind
        // needs; a non-null parent still supplies layout parameters to that root. Attaching is
        // done by hand below.
        View root = inflater.inflate(R.layout.fragment_free_subscription, parent, false);

        if (attachToParent) {
            // The root is added as the last child of parent before bind runs, so with
            // attachToParent true it stays in parent's hierarchy even when bind then throws for a
            // missing view.
            parent.addView(root);
        }

        // Binding the inflated root rather than parent keeps every lookup within this layout's own
        // views, even if parent holds other views with the same ids.
        return bind(root);
    }

    /**
     * Returns the same ConstraintLayout held in the root field; with attachToParent true it is the
     * view inflate added to parent.
     */
    public ConstraintLayout getRoot() {
        return root;
    }
}
