/*
 * Renders one purchased ticket, either as a row in the ticket history list or as its detail card,
 * and forwards taps to a listener. After inflation, onFinishInflate binds the child views and the
 * root click handlers. setParam then takes the listener, the ticket info, the row position and the
 * detail flag. It converts the ticket into the model of the first fare system it matches and walks
 * nested branches that set the code, date, barcode, activation controls, passenger rows, tariff
 * and price rows, refund rows and connector lines. In the list view, tickets not sent to
 * showUsedTicketState go to updateDetailAndSchedule, which starts a Handler loop that rewrites the
 * validity text every second until no model is active and then hands over to showUsedTicketState.
 * A long press on the row offers to copy the ticket code to the clipboard.
 */
package cz.welnorex.jizdnirady.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.ContextCompat;

import app.ticket.TicketExpiryKt;

import ticket.util.TicketUtils;

import cz.welnorex.jizdnirady.R;
import cz.welnorex.jizdnirady.esws.EswsBasket;
import cz.welnorex.jizdnirady.ids.duk.models.DukTicket;
import cz.welnorex.jizdnirady.ids.idpk.models.IdpkTicket;
import cz.welnorex.jizdnirady.ids.idsjmk.models.IdsJmkTicket;
import cz.welnorex.jizdnirady.ids.idsok.models.IdsOkTicket;
import cz.welnorex.jizdnirady.ids.idsok.models.IdsOkZone;
import cz.welnorex.jizdnirady.ids.idzk.models.IdzkTicket;
import cz.welnorex.jizdnirady.style.CustomHtml;

import java.util.Iterator;

import collect.ImmutableList;

import time.DateTime;

import app.util.DeviceInfo;
import app.util.IconCache;
import app.util.ServerTime;

import app.util2.TextHelper;
import app.util2.TimeFormat;

/**
 * A LinearLayout subclass that holds references to its inflated children plus the listener, ticket
 * and refresh-timer state that setParam fills in. All of this state belongs to one row and is read
 * again later by the click handlers and the refresh loop.
 */
public class TicketHistoryPassengerLine extends LinearLayout {

    /**
     * Stored by every constructor and used for strings, colors and the clipboard. Some calls use
     * getContext() instead, which returns the same context that was passed to super.
     */
    public final Context context;

    // ui components
    public LinearLayout rootLayout;
    /**
     * Container that setParam appends tariff, class, zone, stop and price rows to, and that
     * moveRowToEnd reorders. The copy popup is also anchored to it.
     */
    public TableLayout tableLayout;
    public TextView codeLabel;
    public TextView dateLabel;
    public TextView nameLabel;
    public TextView code;
    /**
     * Activation control for the list view. setParam hides it first, and only showUsedTicketState
     * makes it visible, for a ticket that is not used and has no pending activation request.
     */
    public RelativeLayout activateButton;
    public TextView date;
    public ImageView barcode;
    public TextView personCountLabel;
    /**
     * Activation control for the detail view of IdsJmk, IdsOk, Idzk and Idpk tickets. It is shown
     * only for inactive tickets that are neither used nor already awaiting activation.
     */
    public LinearLayout idsActivateLayout;
    /**
     * Made visible by the *ActivatedTicketValidity methods together with ticketBottom, which then
     * carries either an expired-at message or a warning about when validity begins.
     */
    public LinearLayout idsValidityLayout;
    public TextView ticketBottom;
    public TextView needToPrint;
    public TextView name;
    public TextView personCount;
    public ImageView restrictionIcon;
    public TextView detailRestrictions;
    public LinearLayout lineBottomPart;
    public View lineBottomFull;
    public View lineTop;
    public ImageView bullet;
    /**
     * Refund rows declared in the layout. setParam either fills them and moves them to the end of
     * the table or hides them.
     */
    public TableRow refundPriceReductionRow;
    public TextView refundPriceReductionValue;
    public TableRow refundPriceReturnRow;
    public TextView refundPriceReturnValue;

    // controller
    public TicketActionListener actionListener;

    // model
    public EswsBasket.EswsBasketTicketsInfo ticketInfo;

    /**
     * Both values are resolved again on every setParam call with resolveRefs true. Only
     * primaryColorValue.resourceId is read later, and it goes to ContextCompat.getColor, so the
     * theme attribute must reference a color resource rather than hold a literal value.
     */
    public TypedValue primaryColorValue;
    public TypedValue textPrimaryColorValue;

    // refresh state ui timer
    public Handler refreshHandler;
    /**
     * Created lazily by updateDetailAndSchedule. The runnable keeps the ticket models of the call
     * that created it, and removeCallbacks in refreshValidityState drops every pending post of it.
     */
    public Runnable refreshRunnable;

    /**
     * Callbacks the host supplies through setParam. The handlers below call it without a null
     * check, so setParam must have run before the row can be tapped.
     */
    public interface TicketActionListener {

        /**
         * Called on a tap anywhere on rootLayout, with the ticket bound by the most recent
         * setParam.
         */
        void onTicketClick(EswsBasket.EswsBasketTicketsInfo ticketInfo);

        /**
         * Receives ticketInfo.getId() from either the detail activation layout or the list
         * activate button.
         */
        void onActivateTicket(String ticketId);

        /**
         * Fired by a long press on the barcode. That handler is wired only in the detail view of a
         * valid ticket outside the five IDS kinds whose first attachment has type 3.
         */
        void onBarcodeLongClick();
    }

    /**
     * Each constructor also stores the context in the final field. The child view fields stay null
     * until onFinishInflate runs.
     */
    public TicketHistoryPassengerLine(Context context) {
        super(context);
        this.context = context;
    }

    public TicketHistoryPassengerLine(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public TicketHistoryPassengerLine(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    /**
     * Runs once the XML children are inflated, so findViewById can see them. setParam uses every
     * field bound here, so this view must come from a layout that defines these ids, and setParam
     * must be called after inflation.
     */
    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

        rootLayout = (LinearLayout) findViewById(R.id.root_layout);
        tableLayout = (TableLayout) findViewById(R.id.table_layout);
        codeLabel = (TextView) findViewById(R.id.tv_code_label);
        dateLabel = (TextView) findViewById(R.id.tv_date_label);
        nameLabel = (TextView) findViewById(R.id.tv_name_label);
        code = (TextView) findViewById(R.id.tv_code);
        activateButton = (RelativeLayout) findViewById(R.id.btn_activate_ticket);
        date = (TextView) findViewById(R.id.tv_date);
        barcode = (ImageView) findViewById(R.id.iv_barcode);
        personCountLabel = (TextView) findViewById(R.id.tv_person_count_label);
        idsActivateLayout = (LinearLayout) findViewById(R.id.ll_ids_activate_ticket);
        idsValidityLayout = (LinearLayout) findViewById(R.id.ll_ids_validity);
        ticketBottom = (TextView) findViewById(R.id.tv_ticket_bottom);
        needToPrint = (TextView) findViewById(R.id.tv_need_to_print);
        name = (TextView) findViewById(R.id.tv_name);
        personCount = (TextView) findViewById(R.id.tv_person_count);
        restrictionIcon = (ImageView) findViewById(R.id.ib_restriction_icon);
        detailRestrictions = (TextView) findViewById(R.id.tv_detail_restrictions);
        lineBottomPart = (LinearLayout) findViewById(R.id.ll_line_bottom_part);
        lineBottomFull = findViewById(R.id.v_line_bottom_full);
        lineTop = findViewById(R.id.v_line_top);
        bullet = (ImageView) findViewById(R.id.icon_bullet);
        refundPriceReductionRow = (TableRow) findViewById(R.id.tr_refund_price_reduction);
        refundPriceReductionValue = (TextView) findViewById(R.id.tv_refund_price_reduction_value);
        refundPriceReturnRow = (TableRow) findViewById(R.id.tr_refund_price_return);
        refundPriceReturnValue = (TextView) findViewById(R.id._refund_price_return_value);

        // Both gestures on the root layout are bound once here. The handlers read actionListener
        // and ticketInfo only when the event arrives, so they always follow the latest setParam.
        rootLayout.setOnClickListener(this::onRootClick);
        rootLayout.setOnLongClickListener(this::onRootLongClick);
    }

    /**
     * Configures the whole row. Each call overwrites texts, colors and visibilities and appends
     * new rows to tableLayout. It must run on a thread with a looper, because
     * updateDetailAndSchedule creates a Handler on the calling thread. position is read only when
     * detailView is false, and the switch at the end needs it to be non-null there.
     */
    public void setParam(TicketActionListener actionListener, EswsBasket.EswsBasketTicketsInfo ticketInfo, FjResultJourney.JourneyPassengerPosition position, boolean detailView) {
        this.actionListener = actionListener;
        this.ticketInfo = ticketInfo;

        // Fresh TypedValue objects are filled from the current theme on each call. The primary
        // color colors the "see detail" link text further down.
        primaryColorValue = new TypedValue();
        textPrimaryColorValue = new TypedValue();

        getContext().getTheme().resolveAttribute(R.attr.primary_color, primaryColorValue, true);
        getContext().getTheme().resolveAttribute(R.attr.text_primary_color, textPrimaryColorValue, true);

        // Refunded, refund-in-process and refund-declined tickets get a grey bullet and grey
        // texts. Greying comes first so that colors set later in this method, such as the
        // primary-colored detail link or the red expiry date, replace it on those views.
        if (ticketInfo.isRefunded()
            || ticketInfo.isRefundInProcess()
            || ticketInfo.isRefundDeclined())
        {
            bullet.setImageResource(R.drawable.content_ic_detail_bullet_grey);

            code.setTextColor(getResources().getColor( R.color.text_secondary_light));
            date.setTextColor(getResources().getColor( R.color.text_secondary_light));
            name.setTextColor(getResources().getColor( R.color.text_secondary_light));
            personCount.setTextColor(getResources().getColor( R.color.text_secondary_light));
        }

        // At most one of these models is set, chosen by the first matching system test. A ticket
        // of no listed system leaves all five null, and the later != null checks skip a system's
        // branch when its model is null.
        DukTicket dukTicket = null;
        IdsJmkTicket idsJmkTicket = null;
        IdsOkTicket idsOkTicket = null;
        IdzkTicket idzkTicket = null;
        IdpkTicket idpkTicket = null;
        if (ticketInfo.isDuk()) {
            dukTicket = DukTicket.fromEsws(ticketInfo);
        } else if (ticketInfo.isIdsJmk()) {
            idsJmkTicket = IdsJmkTicket.fromEsws(ticketInfo);
        } else if (ticketInfo.isIdsOk()) {
            idsOkTicket = IdsOkTicket.fromEsws(ticketInfo);
        } else if (ticketInfo.isIdzk()) {
            idzkTicket = IdzkTicket.fromEsws(ticketInfo);
        } else if (ticketInfo.isIdpk()) {
            idpkTicket = IdpkTicket.fromEsws(ticketInfo);
        }

        // Default date text, taken from the ticket's reference time. Most IDS branches below
        // replace it with a validity range or an activation deadline.
        date.setText(TimeFormat.formatDate(ticketInfo.getRefTime().B()));

        // hidden by default
        activateButton.setVisibility(View.GONE);

        // Three layouts follow: the detail view with attachments, the list view with attachments,
        // and a code-only view when the ticket has no attachments.
        if (!ticketInfo.getAttachments().isEmpty()) {
            if (detailView) {
                // For valid tickets, the IDS kinds get their validity texts, while every other
                // kind gets its first attachment shown as a barcode image.
                if (ticketInfo.isValid()) {
                    if (ticketInfo.isDuk()) {
                        //detailView, ok -> show validity
                        if (dukTicket != null) {
                            // Activated Duk tickets show their validity range, and others show the
                            // expiry returned by TicketExpiryKt. Duk offers no activation control
                            // in this view.
                            if (ticketInfo.isActivated()) {
                                setDukTicketDetailActiveViews(dukTicket);
                            } else {
                                setDukTicketDetailInactiveViews(TicketExpiryKt.getExpiry(ticketInfo));
                            }
                        }
                    } else if (ticketInfo.isIdsJmk()) {
                        //detailView, ok -> show validity
                        if (idsJmkTicket != null) {
                            // Activated IdsJmk tickets get the validity range plus the bottom
                            // validity banner. Inactive ones show the expiry and, under the
                            // condition below, the activation layout.
                            if (ticketInfo.isActivated()) {
                                setIdsJmkTicketDetailActiveViews(idsJmkTicket);
                                setIdsJmkActivatedTicketValidity(idsJmkTicket);
                            } else {
                                setIdsJmkTicketDetailInactiveViews(TicketExpiryKt.getExpiry(ticketInfo));
                                // The activation layout stays hidden for used tickets and for
                                // tickets whose activation is already requested, so it is offered
                                // only while no request is pending.
                                if (!idsJmkTicket.isUsed() && !TicketExpiryKt.isActivationRequested(ticketInfo)) {
                                    idsActivateLayout.setVisibility(View.VISIBLE);
                                    idsActivateLayout.setOnClickListener(v -> actionListener.onActivateTicket(ticketInfo.getId()));
                                }
                            }
                        }
                    } else if (ticketInfo.isIdsOk()) {
                        //detailView, ok -> show validity
                        if (idsOkTicket != null) {
                            // IdsOk follows the same steps as IdsJmk, using its own detail and
                            // banner methods.
                            if (ticketInfo.isActivated()) {
                                setIdsOkTicketDetailActiveViews(idsOkTicket);
                                setIdsOkActivatedTicketValidity(idsOkTicket);
                            } else {
                                setIdsOkTicketDetailInactiveViews(TicketExpiryKt.getExpiry(ticketInfo));
                                if (!idsOkTicket.isUsed() && !TicketExpiryKt.isActivationRequested(ticketInfo)) {
                                    idsActivateLayout.setVisibility(View.VISIBLE);
                                    idsActivateLayout.setOnClickListener(v -> actionListener.onActivateTicket(ticketInfo.getId()));
                                }
                            }
                        }
                    } else if (ticketInfo.isIdzk()) {
                        //detailView, ok -> show validity
                        if (idzkTicket != null) {
                            // Idzk follows the same steps as IdsJmk, using its own detail and
                            // banner methods.
                            if (ticketInfo.isActivated()) {
                                setIdzkTicketDetailActiveViews(idzkTicket);
                                setIdzkActivatedTicketValidity(idzkTicket);
                            } else {
                                setIdzkTicketDetailInactiveViews(TicketExpiryKt.getExpiry(ticketInfo));
                                if (!idzkTicket.isUsed() && !TicketExpiryKt.isActivationRequested(ticketInfo)) {
                                    idsActivateLayout.setVisibility(View.VISIBLE);
                                    idsActivateLayout.setOnClickListener(v -> actionListener.onActivateTicket(ticketInfo.getId()));
                                }
                            }
                        }
                    } else if (ticketInfo.isIdpk()) {
                        // detailView, ok -> show validity
                        if (idpkTicket != null) {
                            // Idpk follows the same steps. The lambda with a block body behaves
                            // the same as the expression lambdas used for the other kinds.
                            if (ticketInfo.isActivated()) {
                                setIdpkTicketDetailActiveViews(idpkTicket);
                                setIdpkActivatedTicketValidity(idpkTicket);
                            } else {
                                setIdpkTicketDetailInactiveViews(TicketExpiryKt.getExpiry(ticketInfo));
                                if (!idpkTicket.isUsed() && !TicketExpiryKt.isActivationRequested(ticketInfo)) {
                                    idsActivateLayout.setVisibility(VISIBLE);
                                    idsActivateLayout.setOnClickListener((v) -> {
                                        actionListener.onActivateTicket(ticketInfo.getId());
                                    });
                                }
                            }
                        }
                    } else
                    {
                        // detailView, ok -> show barcode
                        barcode.setVisibility(View.VISIBLE);
                        // Only the first attachment is rendered. Its content is Base64 text that
                        // IconCache decodes into a bitmap.
                        Bitmap bitmap = IconCache.decodeBase64Bitmap(ticketInfo.getAttachments().get(0).getContent());
                        BitmapDrawable drawable = new BitmapDrawable(getResources(), bitmap);
                        // Turning off bitmap filtering keeps the barcode's edges sharp when the
                        // image is scaled, instead of blending neighbouring pixels.
                        drawable.getPaint().setFilterBitmap(false);
                        barcode.setImageDrawable(drawable);
                        // For a first attachment of type 3 the barcode takes over the card. The
                        // code, date, name and person-count rows are hidden, and the top, left and
                        // right padding is removed while the bottom padding is kept.
                        if (ticketInfo.getAttachments().get(0).getType() == 3) {
                            barcode.setPadding(0, 0, 0, barcode.getPaddingBottom());
                            findViewById(R.id.tr_code).setVisibility(View.GONE);
                            findViewById(R.id.tr_date).setVisibility(View.GONE);
                            findViewById(R.id.tr_name).setVisibility(View.GONE);
                            findViewById(R.id.tr_person_count).setVisibility(View.GONE);
                            // INVISIBLE rather than GONE keeps the bullet's space, so the rest of
                            // the row does not shift sideways.
                            bullet.setVisibility(View.INVISIBLE);

                            // Returning false reports the long press as not consumed.
                            barcode.setOnLongClickListener((v) -> {
                                actionListener.onBarcodeLongClick();
                                return false;
                            });
                        }
                    }
                } else {
                    // expired valid -> set validity only when was not inactive (ids)
                    // expired inactive -> set expiry
                    if (ticketInfo.isDuk()) {
                        // Invalid tickets in the detail view: activated ones show their validity
                        // range. Unactivated ones show the activation deadline only when
                        // TicketExpiryKt reports an expiry, and otherwise the reference date set
                        // above stays.
                        if (ticketInfo.isActivated()) {
                            dateLabel.setText(R.string.tickets_history_ticket_validity);
                            date.setText(TicketUtils.formatValidityRange(dukTicket.getValidSince(), dukTicket.getValidUntil()));
                        } else if (TicketExpiryKt.hasExpiry(ticketInfo)) {
                            dateLabel.setText(R.string.tickets_history_activate_ticket_until);
                            date.setText(TimeFormat.formatInstant(ticketInfo.getIdsInfo().getExpiresAt(), context.getString(R.string.tickets_active_date_format)));
                            // The date turns red when l(...) on the expiry returns true against
                            // server time plus one day. ServerTime supplies "now" here rather than
                            // the device clock.
                            if (ticketInfo.getIdsInfo().getExpiresAt().l(ServerTime.getInstance().nowTimestamp().plusDays(1))) {
                                date.setTextColor(ContextCompat.getColor(context, R.color.red_1));
                            }
                        }

                    } else if (ticketInfo.isIdsJmk()) {
                        if (ticketInfo.isActivated()) {
                            dateLabel.setText(R.string.tickets_history_ticket_validity);
                            date.setText(TicketUtils.formatValidityRange(idsJmkTicket.getValidFrom(), idsJmkTicket.getValidTo()));
                        } else if (TicketExpiryKt.hasExpiry(ticketInfo)) {
                            dateLabel.setText(R.string.tickets_history_activate_ticket_until);
                            date.setText(TimeFormat.formatInstant(ticketInfo.getIdsInfo().getExpiresAt(), context.getString(R.string.tickets_active_date_format)));
                            if (ticketInfo.getIdsInfo().getExpiresAt().l(ServerTime.getInstance().nowTimestamp().plusDays(1))) {
                                date.setTextColor(ContextCompat.getColor(context, R.color.red_1));
                            }
                        }
                    } else if (ticketInfo.isIdsOk()) {
                        if (idsOkTicket != null) {
                            if (ticketInfo.isActivated()) {
                                dateLabel.setText(R.string.tickets_history_ticket_validity);
                                date.setText(TicketUtils.formatValidityRange(idsOkTicket.getValidFrom(), idsOkTicket.getValidTo()));
                            } else if (TicketExpiryKt.hasExpiry(ticketInfo)) {
                                dateLabel.setText(R.string.tickets_history_activate_ticket_until);
                                date.setText(TimeFormat.formatInstant(ticketInfo.getIdsInfo().getExpiresAt(), context.getString(R.string.tickets_active_date_format)));
                                if (ticketInfo.getIdsInfo().getExpiresAt().l(ServerTime.getInstance().nowTimestamp().plusDays(1))) {
                                    date.setTextColor(ContextCompat.getColor(context, R.color.red_1));
                                }
                            }
                        }
                    } else if (ticketInfo.isIdzk()) {
                        if (idzkTicket != null) {
                            if (ticketInfo.isActivated()) {
                                dateLabel.setText(R.string.tickets_history_ticket_validity);
                                date.setText(TicketUtils.formatValidityRange(idzkTicket.getValidFrom(), idzkTicket.getValidTo()));
                            } else if (TicketExpiryKt.hasExpiry(ticketInfo)) {
                                dateLabel.setText(R.string.tickets_history_activate_ticket_until);
                                date.setText(TimeFormat.formatInstant(ticketInfo.getIdsInfo().getExpiresAt(), context.getString(R.string.tickets_active_date_format)));
                                if (ticketInfo.getIdsInfo().getExpiresAt().l(ServerTime.getInstance().nowTimestamp().plusDays(1))) {
                                    date.setTextColor(ContextCompat.getColor(context, R.color.red_1));
                                }
                            }
                        }
                    } else if (ticketInfo.isIdpk()) {
                        if (idpkTicket != null) {
                            if (ticketInfo.isActivated()) {
                                dateLabel.setText(R.string.tickets_history_ticket_validity);
                                date.setText(TicketUtils.formatValidityRange(idpkTicket.getValidFrom(), idpkTicket.getValidTo()));
                            } else if (TicketExpiryKt.hasExpiry(ticketInfo)) {
                                dateLabel.setText(R.string.tickets_history_activate_ticket_until);
                                date.setText(TimeFormat.formatInstant(ticketInfo.getIdsInfo().getExpiresAt(), context.getString(R.string.tickets_active_date_format)));
                                if (ticketInfo.getIdsInfo().getExpiresAt().l(ServerTime.getInstance().nowTimestamp().plusDays(1))) {
                                    date.setTextColor(ContextCompat.getColor(context, R.color.red_1));
                                }
                            }
                        }
                    }
                }

                // In the detail view the code row appears only when the ticket code is not empty,
                // whatever the branch above did.
                if (!ticketInfo.getTicketCode().isEmpty()) {
                    codeLabel.setVisibility(View.VISIBLE);
                    code.setVisibility(View.VISIBLE);
                    code.setText(ticketInfo.getTicketCode());
                } else {
                    codeLabel.setVisibility(View.GONE);
                    code.setVisibility(View.GONE);
                }
            } else {

                // !detailView -> hide barcode
                barcode.setVisibility(View.GONE);

                // The list view shows the code row by default. The branches below either replace
                // its text or hide it again.
                codeLabel.setVisibility(View.VISIBLE);
                code.setVisibility(View.VISIBLE);

                // Valid Duk tickets that are not active, not refunded and not cancelled go to
                // showUsedTicketState. Every other valid Duk ticket starts the refresh timer
                // through updateDetailAndSchedule.
                if (ticketInfo.isValid() && ticketInfo.isDuk()) {
                    if (dukTicket != null && !dukTicket.isActive() && !dukTicket.isRefunded() && dukTicket.getCancelledAt() == null) {
                        showUsedTicketState(ticketInfo, dukTicket, idsJmkTicket, idsOkTicket, idzkTicket, idpkTicket);
                    } else {
                        updateDetailAndSchedule(dukTicket, idsJmkTicket, idsOkTicket, idzkTicket, idpkTicket);
                    }
                } else if (ticketInfo.isValid() && ticketInfo.isIdsJmk()) {
                    // IdsJmk uses the same split as Duk, without the cancellation test.
                    if (idsJmkTicket != null && !idsJmkTicket.isActive() && !idsJmkTicket.isRefunded()) {
                        showUsedTicketState(ticketInfo, dukTicket, idsJmkTicket, idsOkTicket, idzkTicket, idpkTicket);
                    } else {
                        updateDetailAndSchedule(dukTicket, idsJmkTicket, idsOkTicket, idzkTicket, idpkTicket);
                    }
                } else if (ticketInfo.isValid() && ticketInfo.isIdsOk()) {
                    // For IdsOk, Idzk and Idpk a null model leaves the row at its defaults. Active
                    // or refunded tickets start the timer, and the rest show the used or
                    // activation state.
                    if (idsOkTicket != null) {
                        if (idsOkTicket.isActive() || idsOkTicket.isRefunded()) {
                            updateDetailAndSchedule(dukTicket, idsJmkTicket, idsOkTicket, idzkTicket, idpkTicket);
                        } else {
                            showUsedTicketState(ticketInfo, dukTicket, idsJmkTicket, idsOkTicket, idzkTicket, idpkTicket);
                        }
                    }
                } else if (ticketInfo.isValid() && ticketInfo.isIdzk()) {
                    if (idzkTicket != null) {
                        if (idzkTicket.isActive() || idzkTicket.isRefunded()) {
                            updateDetailAndSchedule(dukTicket, idsJmkTicket, idsOkTicket, idzkTicket, idpkTicket);
                        } else {
                            showUsedTicketState(ticketInfo, dukTicket, idsJmkTicket, idsOkTicket, idzkTicket, idpkTicket);
                        }
                    }
                } else if (ticketInfo.isValid() && ticketInfo.isIdpk()) {
                    if (idpkTicket != null) {
                        if (idpkTicket.isActive() || idpkTicket.isRefunded()) {
                            updateDetailAndSchedule(dukTicket, idsJmkTicket, idsOkTicket, idzkTicket, idpkTicket);
                        } else {
                            showUsedTicketState(ticketInfo, dukTicket, idsJmkTicket, idsOkTicket, idzkTicket, idpkTicket);
                        }
                    }
                } else {
                    // Invalid tickets and tickets of no listed system land here, and attachments
                    // are known to be non-empty at this point. A non-IDS ticket whose first
                    // attachment type differs from 1 shows its ticket code, or hides the row when
                    // the code is empty. Every other case shows the "see detail" link, and IDS
                    // tickets also get a validity range or deadline, as in the detail branch.
                    if ((ticketInfo.getAttachments().get(0).getType() != 1)
                            && !ticketInfo.isDuk()
                            && !ticketInfo.isIdsJmk()
                            && !ticketInfo.isIdsOk()
                            && !ticketInfo.isIdzk()
                            && !ticketInfo.isIdpk()
                    ) {
                        if (!ticketInfo.getTicketCode().isEmpty()) {
                            code.setText(ticketInfo.getTicketCode());
                        } else {
                            codeLabel.setVisibility(View.GONE);
                            code.setVisibility(View.GONE);
                        }
                    } else {
                        code.setText(R.string.tickets_history_see_ticket_detail);
                        // This lookup reads primaryColorValue, so it depends on the theme having
                        // been resolved at the top of setParam.
                        code.setTextColor(ContextCompat.getColor(getContext(), primaryColorValue.resourceId));
                        if (ticketInfo.isDuk()) {
                            if (ticketInfo.isActivated()) {
                                dateLabel.setText(R.string.tickets_history_ticket_validity);
                                date.setText(TicketUtils.formatValidityRange(dukTicket.getValidSince(), dukTicket.getValidUntil()));
                            } else if (TicketExpiryKt.hasExpiry(ticketInfo)) {
                                dateLabel.setText(R.string.tickets_history_activate_ticket_until);
                                date.setText(TimeFormat.formatInstant(ticketInfo.getIdsInfo().getExpiresAt(), context.getString(R.string.tickets_active_date_format)));
                                if (ticketInfo.getIdsInfo().getExpiresAt().l(ServerTime.getInstance().nowTimestamp().plusDays(1))) {
                                    date.setTextColor(ContextCompat.getColor(context, R.color.red_1));
                                }
                            }

                        } else if (ticketInfo.isIdsJmk()) {
                            if (ticketInfo.isActivated()) {
                                dateLabel.setText(R.string.tickets_history_ticket_validity);
                                date.setText(TicketUtils.formatValidityRange(idsJmkTicket.getValidFrom(), idsJmkTicket.getValidTo()));
                            } else if (TicketExpiryKt.hasExpiry(ticketInfo)) {
                                dateLabel.setText(R.string.tickets_history_activate_ticket_until);
                                date.setText(TimeFormat.formatInstant(ticketInfo.getIdsInfo().getExpiresAt(), context.getString(R.string.tickets_active_date_format)));
                                if (ticketInfo.getIdsInfo().getExpiresAt().l(ServerTime.getInstance().nowTimestamp().plusDays(1))) {
                                    date.setTextColor(ContextCompat.getColor(context, R.color.red_1));
                                }
                            }
                        } else if (ticketInfo.isIdsOk()) {
                            if (idsOkTicket != null) {
                                if (ticketInfo.isActivated()) {
                                    dateLabel.setText(R.string.tickets_history_ticket_validity);
                                    date.setText(TicketUtils.formatValidityRange(idsOkTicket.getValidFrom(), idsOkTicket.getValidTo()));
                                } else if (TicketExpiryKt.hasExpiry(ticketInfo)) {
                                    dateLabel.setText(R.string.tickets_history_activate_ticket_until);
                                    date.setText(TimeFormat.formatInstant(ticketInfo.getIdsInfo().getExpiresAt(), context.getString(R.string.tickets_active_date_format)));
                                    if (ticketInfo.getIdsInfo().getExpiresAt().l(ServerTime.getInstance().nowTimestamp().plusDays(1))) {
                                        date.setTextColor(ContextCompat.getColor(context, R.color.red_1));
                                    }
                                }
                            }
                        } else if (ticketInfo.isIdzk()) {
                            if (idzkTicket != null) {
                                if (ticketInfo.isActivated()) {
                                    dateLabel.setText(R.string.tickets_history_ticket_validity);
                                    date.setText(TicketUtils.formatValidityRange(idzkTicket.getValidFrom(), idzkTicket.getValidTo()));
                                } else if (TicketExpiryKt.hasExpiry(ticketInfo)) {
                                    dateLabel.setText(R.string.tickets_history_activate_ticket_until);
                                    date.setText(TimeFormat.formatInstant(ticketInfo.getIdsInfo().getExpiresAt(), context.getString(R.string.tickets_active_date_format)));
                                    if (ticketInfo.getIdsInfo().getExpiresAt().l(ServerTime.getInstance().nowTimestamp().plusDays(1))) {
                                        date.setTextColor(ContextCompat.getColor(context, R.color.red_1));
                                    }
                                }
                            }
                        } else if (ticketInfo.isIdpk()) {
                            if (idpkTicket != null) {
                                if (ticketInfo.isActivated()) {
                                    dateLabel.setText(R.string.tickets_history_ticket_validity);
                                    date.setText(TicketUtils.formatValidityRange(idpkTicket.getValidFrom(), idpkTicket.getValidTo()));
                                } else if (TicketExpiryKt.hasExpiry(ticketInfo)) {
                                    dateLabel.setText(R.string.tickets_history_activate_ticket_until);
                                    date.setText(TimeFormat.formatInstant(ticketInfo.getIdsInfo().getExpiresAt(), context.getString(R.string.tickets_active_date_format)));
                                    if (ticketInfo.getIdsInfo().getExpiresAt().l(ServerTime.getInstance().nowTimestamp().plusDays(1))) {
                                        date.setTextColor(ContextCompat.getColor(context, R.color.red_1));
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } else {
            // no attachments -> show ticket code only
            barcode.setVisibility(View.GONE);

            // Without attachments only the code row can appear, and only when the code is not
            // empty.
            if (!ticketInfo.getTicketCode().isEmpty()) {
                codeLabel.setVisibility(View.VISIBLE);
                code.setVisibility(View.VISIBLE);
                code.setText(ticketInfo.getTicketCode());
            } else {
                codeLabel.setVisibility(View.GONE);
                code.setVisibility(View.GONE);
            }
        }

        // Runs after all the branches, so the label text is set for every layout. The five IDS
        // kinds share one label, and every other ticket gets the generic label.
        codeLabel.setText((ticketInfo.isDuk()
            || ticketInfo.isIdsJmk()
            || ticketInfo.isIdsOk()
            || ticketInfo.isIdzk()
            || ticketInfo.isIdpk())
            ? R.string.ticket_detail_code_for_check_ids
            : R.string.ticket_detail_code_for_check
        );

        // need to print
        needToPrint.setVisibility(((ticketInfo.getFlags() & 1) != 0)
                || ticketInfo.isRefunded()
                || ticketInfo.isRefundInProcess()
                || ticketInfo.isRefundDeclined()
                ? View.VISIBLE
                : View.GONE
        );

        // The same notice view doubles as the refund status. It is visible when bit 0 of the flags
        // is set or any refund state applies. The refund texts are checked in this order and take
        // precedence over the print message.
        if (ticketInfo.isRefunded()) {
            needToPrint.setText(R.string.tickets_history_refunded);
        } else if (ticketInfo.isRefundInProcess()) {
            needToPrint.setText(R.string.tickets_history_refund_in_process);
        } else if (ticketInfo.isRefundDeclined()) {
            needToPrint.setText(R.string.tickets_history_refund_declined);
        } else {
            needToPrint.setText(R.string.tickets_history_need_to_print);
        }

        // name section
        if (!ticketInfo.getPassengers().isEmpty()) {
            // Only the first passenger's name is shown. An empty name hides both the label and the
            // value.
            if (!ticketInfo.getPassengers().get(0).getName().isEmpty()) {
                nameLabel.setVisibility(View.VISIBLE);
                name.setVisibility(View.VISIBLE);
                name.setText(ticketInfo.getPassengers().get(0).getName());
            } else {
                nameLabel.setVisibility(View.GONE);
                name.setVisibility(View.GONE);
            }

            // The person count appears only for two or more passengers; for example, three
            // passengers show "3".
            if (ticketInfo.getPassengers().size() > 1) {
                personCountLabel.setVisibility(View.VISIBLE);
                personCount.setVisibility(View.VISIBLE);
                personCount.setText(String.valueOf(ticketInfo.getPassengers().size()));
            } else {
                personCountLabel.setVisibility(View.GONE);
                personCount.setVisibility(View.GONE);
            }
        } else {
            nameLabel.setVisibility(View.GONE);
            name.setVisibility(View.GONE);
            personCountLabel.setVisibility(View.GONE);
            personCount.setVisibility(View.GONE);
        }

        // restrictions
        boolean hasWarning = false;
        // One non-empty warning on any price entry is enough, so the loop stops at the first one.
        // hasWarning drives the restriction icon and the warning state of tariff rows, and the
        // tariff rows receive it only when detailView is true or the ticket is valid.
        for (EswsBasket.EswsBasketOffersPricesInfo priceInfo : ticketInfo.getPrices()) {
            if (!priceInfo.getWarning().isEmpty()) {
                hasWarning = true;
                break;
            }
        }

        // Shared locals for the provider branches below. price and currency keep the values each
        // branch leaves in them, and the refund block reads those values later.
        StopView stopView;
        StartingZoneView startingZoneView;
        TariffView tariffView;
        ClassView classView;
        PriceView priceView;
        ZonesView zonesView;
        Iterator<EswsBasket.EswsBasketOffersPricesInfo> pricesIterator;
        EswsBasket.EswsBasketOffersPricesInfo priceInfo;
        int price = 0;
        int currency = 0;
        String classPrices;
        // Provider "CD" is tested before the IDS kinds, so such a ticket gets this summed layout
        // even if it also matches an IDS kind.
        if (ticketInfo.getProvider() != null && "CD".equals(ticketInfo.getProvider())) {
            String tariffName;
            StringBuilder tariffNameStringBuilder = new StringBuilder();
            classPrices = "";
            // Fare types are joined with line breaks, with one added before each non-empty fare
            // type whose index is above zero. The last non-empty class price is kept. Prices are
            // summed and the currency comes from the last entry; for example, entries priced 100
            // and 250 give a price of 350.
            for (int i = 0; i < ticketInfo.getPrices().size(); i++) {
                priceInfo = ticketInfo.getPrices().get(i);
                if (!priceInfo.getFareType().isEmpty()) {
                    if (i > 0) {
                        tariffNameStringBuilder.append("\n");
                    }
                    tariffNameStringBuilder.append(priceInfo.getFareType());
                }
                if (!priceInfo.getClassPrices().isEmpty()) {
                    classPrices = priceInfo.getClassPrices();
                }

                price += priceInfo.getPrice();
                currency = priceInfo.getCurrency();
            }
            tariffName = tariffNameStringBuilder.toString();

            // Inflated with attachToRoot false, so tableLayout supplies the layout params, and
            // then added explicitly.
            tariffView = (TariffView) LayoutInflater.from(getContext()).inflate(R.layout.tariff_view, tableLayout, false);
            tariffView.setText(tariffName, hasWarning && (detailView || ticketInfo.isValid()),
                    ticketInfo.isRefunded() || ticketInfo.isRefundInProcess() || ticketInfo.isRefundDeclined());
            tableLayout.addView(tariffView);

            // The class row appears only when some price entry carried class prices.
            if (!classPrices.isEmpty()) {
                classView = (ClassView) LayoutInflater.from(getContext()).inflate(R.layout.class_view, tableLayout, false);
                classView.setText(classPrices,
                        ticketInfo.isRefunded() || ticketInfo.isRefundInProcess() || ticketInfo.isRefundDeclined());
                tableLayout.addView(classView);
            }

            // An empty formatted price adds no price row.
            String tv = TextHelper.formatPrice(price, currency, getContext());
            if (!tv.isEmpty()) {
                priceView = (PriceView) LayoutInflater.from(getContext()).inflate(R.layout.price_view, tableLayout, false);
                priceView.setText(tv, ticketInfo.isRefunded()
                        || ticketInfo.isRefundInProcess()
                        || ticketInfo.isRefundDeclined());
                tableLayout.addView(priceView);
            }

        } else if (ticketInfo.isIdsOk() && idsOkTicket != null) {
            // For IdsOk the zones row comes first. Each zone number goes through builder.a(...),
            // and the result of k() is passed to ZonesView. A null or empty zone list adds no row.
            if (idsOkTicket.getZones() != null && !idsOkTicket.getZones().isEmpty()) {
                ImmutableList.a_2 builder = ImmutableList.m();
                for (IdsOkZone zone : idsOkTicket.getZones()) {
                    builder.a(zone.getNumber());
                }
                zonesView = (ZonesView) LayoutInflater.from(getContext()).inflate(R.layout.zones_view, tableLayout, false);
                zonesView.setText(builder.k(), (ticketInfo.isRefunded() || ticketInfo.isRefundInProcess() || ticketInfo.isRefundDeclined()));
                tableLayout.addView(zonesView);
            }

            if (!idsOkTicket.getTariffName().isEmpty()) {
                tariffView = (TariffView) LayoutInflater.from(getContext()).inflate(R.layout.tariff_view, tableLayout, false);
                tariffView.setText(idsOkTicket.getTariffName(), hasWarning && (detailView || ticketInfo.isValid()),
                        ticketInfo.isRefunded() || ticketInfo.isRefundInProcess() || ticketInfo.isRefundDeclined());
                tableLayout.addView(tariffView);
            }

            // The price comes from the first price entry when one exists. Otherwise it comes from
            // getPriceInCents with currency 0.
            priceInfo = ticketInfo.getPrices().isEmpty() ? null : ticketInfo.getPrices().get(0);

            currency = priceInfo != null ? priceInfo.getCurrency() : 0;
            price = priceInfo != null ? priceInfo.getPrice() : idsOkTicket.getPriceInCents();
            String tv = TextHelper.formatPrice(price, currency, getContext());
            if (!tv.isEmpty()) {
                priceView = (PriceView) LayoutInflater.from(getContext()).inflate(R.layout.price_view, tableLayout, false);
                priceView.setText(tv, (ticketInfo.isRefunded() || ticketInfo.isRefundInProcess() || ticketInfo.isRefundDeclined()));
                tableLayout.addView(priceView);
            }

        } else if (ticketInfo.isIdzk() && idzkTicket != null) {
            if (!idzkTicket.getTariffName().isEmpty()) {
                tariffView = (TariffView) LayoutInflater.from(getContext()).inflate(R.layout.tariff_view, tableLayout, false);
                tariffView.setText(idzkTicket.getTariffName(), hasWarning && (detailView || ticketInfo.isValid()),
                        ticketInfo.isRefunded() || ticketInfo.isRefundInProcess() || ticketInfo.isRefundDeclined());
                tableLayout.addView(tariffView);
            }

            priceInfo = ticketInfo.getPrices().isEmpty() ? null : ticketInfo.getPrices().get(0);

            currency = priceInfo != null ? priceInfo.getCurrency() : 0;
            price = priceInfo != null ? priceInfo.getPrice() : idzkTicket.getPriceInCents();
            String tv = TextHelper.formatPrice(price, currency, getContext());
            if (!tv.isEmpty()) {
                priceView = (PriceView) LayoutInflater.from(getContext()).inflate(R.layout.price_view, tableLayout, false);
                priceView.setText(tv, (ticketInfo.isRefunded() || ticketInfo.isRefundInProcess() || ticketInfo.isRefundDeclined()));
                tableLayout.addView(priceView);
            }

        } else if (ticketInfo.isIdpk() && idpkTicket != null) {
            // Idpk rows are inserted at explicit indexes directly below the date row, while the
            // tariff and price rows are appended at the end.
            priceInfo = null;
            // rows are inserted right below the date row
            int index = tableLayout.indexOfChild(findViewById(R.id.tr_date)) + 1;

            // index++ keeps the order zones, starting stop, destination stop; with the date row at
            // child 1, for example, they land at 2, 3 and 4. A transfer ticket gets a zones row
            // even when its zones text is empty. If tr_date is not a direct child of tableLayout,
            // indexOfChild returns -1 and insertion starts at 0.
            if (idpkTicket.isTransferTicket() || !idpkTicket.getZonesNumbersText().isEmpty()) {
                tableLayout.addView(
                        createTariffRow(
                                R.string.tickets_idpk_zones,
                                idpkTicket.getZonesNumbersText(),
                                false,
                                ticketInfo.isRefunded() || ticketInfo.isRefundInProcess() || ticketInfo.isRefundDeclined()
                        ),
                        index++
                );
            }

            if (!idpkTicket.getStationFrom().isEmpty()) {
                tableLayout.addView(
                        createTariffRow(
                                R.string.tickets_history_starting_stop,
                                idpkTicket.getStationFrom(),
                                false,
                                ticketInfo.isRefunded() || ticketInfo.isRefundInProcess() || ticketInfo.isRefundDeclined()
                        ),
                        index++
                );
            }

            if (!idpkTicket.getStationTo().isEmpty()) {
                tableLayout.addView(
                        createTariffRow(
                                R.string.tickets_history_destination_stop,
                                idpkTicket.getStationTo(),
                                false,
                                ticketInfo.isRefunded() || ticketInfo.isRefundInProcess() || ticketInfo.isRefundDeclined()
                        ),
                        index++
                );
            }

            if (!ticketInfo.getPrices().isEmpty()) {
                priceInfo = ticketInfo.getPrices().get(0);
            }

            // The tariff comes from the fare type of the first price entry. Its warning follows
            // the same rule as in the other branches.
            String tariff = priceInfo != null ? priceInfo.getFareType() : "";
            if (!tariff.isEmpty()) {
                tableLayout.addView(
                        createTariffRow(
                                R.string.ticket_detail_tariff,
                                tariff,
                                hasWarning && (detailView || ticketInfo.isValid()),
                                ticketInfo.isRefunded() || ticketInfo.isRefundInProcess() || ticketInfo.isRefundDeclined()
                        )
                );
            }

            // Idpk always prices from getPriceInCents with currency 0, and copies those values
            // into price and currency for the refund rows.
            String priceString = TextHelper.formatPrice(idpkTicket.getPriceInCents(), 0, getContext());
            if (!priceString.isEmpty()) {
                priceView = (PriceView) LayoutInflater.from(getContext()).inflate(R.layout.price_view, tableLayout, false);
                priceView.setText(priceString, (ticketInfo.isRefunded() || ticketInfo.isRefundInProcess() || ticketInfo.isRefundDeclined()));
                tableLayout.addView(priceView);
            }
            price = idpkTicket.getPriceInCents();
            currency = 0;
        } else {
            // iterate over prices
            price = 0;
            // Generic branch: the iterator from i_3() walks the price list, and each entry adds
            // its own rows. As a result, price and currency hold only the last entry's values when
            // the refund block reads them.
            pricesIterator = ticketInfo.getPrices().i_3();
            while (pricesIterator.hasNext()) {

                priceInfo = pricesIterator.next();
                // IdsJmk stop or zone rows are added inside the loop, once for each price entry.
                // Transfer tickets show a starting zone and, when present, their zones; other
                // tickets show a starting and a destination stop.
                if (ticketInfo.isIdsJmk() && idsJmkTicket != null) {
                    if (idsJmkTicket.isTransferTicket()) {
                        startingZoneView = (StartingZoneView) LayoutInflater.from(getContext()).inflate(R.layout.starting_zone_view, tableLayout, false);
                        startingZoneView.setText(idsJmkTicket.getStartingZone(), (ticketInfo.isRefunded() || ticketInfo.isRefundInProcess() || ticketInfo.isRefundDeclined()));
                        tableLayout.addView(startingZoneView);

                        if (idsJmkTicket.getZones() != null && !idsJmkTicket.getZones().isEmpty()) {
                            zonesView = (ZonesView) LayoutInflater.from(getContext()).inflate(R.layout.zones_view, tableLayout, false);
                            zonesView.setText(idsJmkTicket.getZones(), (ticketInfo.isRefunded() || ticketInfo.isRefundInProcess() || ticketInfo.isRefundDeclined()));
                            tableLayout.addView(zonesView);
                        }
                    } else {
                        stopView = (StopView) LayoutInflater.from(getContext()).inflate(R.layout.stop_view, tableLayout, false);
                        stopView.setText(true, idsJmkTicket.getStartingStop(), (ticketInfo.isRefunded() || ticketInfo.isRefundInProcess() || ticketInfo.isRefundDeclined()));
                        tableLayout.addView(stopView);

                        stopView = (StopView) LayoutInflater.from(getContext()).inflate(R.layout.stop_view, tableLayout, false);
                        stopView.setText(false, idsJmkTicket.getDestinationStop(), (ticketInfo.isRefunded() || ticketInfo.isRefundInProcess() || ticketInfo.isRefundDeclined()));
                        tableLayout.addView(stopView);
                    }
                }

                if (!priceInfo.getFareType().isEmpty()) {
                    tariffView = (TariffView) LayoutInflater.from(getContext()).inflate(R.layout.tariff_view, tableLayout, false);
                    tariffView.setText(priceInfo.getFareType(), hasWarning && (detailView || ticketInfo.isValid()),
                            ticketInfo.isRefunded() || ticketInfo.isRefundInProcess() || ticketInfo.isRefundDeclined());
                    tableLayout.addView(tariffView);
                }

                if (!priceInfo.getClassPrices().isEmpty() && "CD".equals(ticketInfo.getProvider())) {
                    classView = (ClassView) LayoutInflater.from(getContext()).inflate(R.layout.class_view, tableLayout, false);
                    classView.setText(priceInfo.getClassPrices(), (ticketInfo.isRefunded() || ticketInfo.isRefundInProcess() || ticketInfo.isRefundDeclined()));
                    tableLayout.addView(classView);
                }

                // each price is shown in its own view
                currency = priceInfo.getCurrency();
                // Each entry's price is formatted on its own here, unlike the summed total in the
                // "CD" branch.
                price = priceInfo.getPrice();

                String tv = TextHelper.formatPrice(price, currency, getContext());
                if (!tv.isEmpty()) {
                    priceView = (PriceView) LayoutInflater.from(getContext()).inflate(R.layout.price_view, tableLayout, false);
                    priceView.setText(tv, (ticketInfo.isRefunded() || ticketInfo.isRefundInProcess() || ticketInfo.isRefundDeclined()));
                    tableLayout.addView(priceView);
                }
            }
        }

        // Refund rows appear only in the detail view with valid refund info. The reduction is the
        // price left by the branch above minus the refund price; for example, a price of 350 and a
        // refund of 300 show 50. Both rows are then moved behind all the rows added above.
        if (detailView && ticketInfo.getRefundInfo() != null && ticketInfo.getRefundInfo().isValid()) {
            String refundPriceString = TextHelper.formatPrice(price - ticketInfo.getRefundInfo().getRefundPrice(), currency, getContext());
            refundPriceReductionValue.setText(refundPriceString);
            moveRowToEnd(refundPriceReductionRow);

            refundPriceString = TextHelper.formatPrice(ticketInfo.getRefundInfo().getRefundPrice(), currency, getContext());
            String refundDateString = TimeFormat.formatDate(ticketInfo.getRefundInfo().getRefundDate().B());

            // The refunded amount is bold, and the refund date in parentheses is italic. Each span
            // covers exactly the text appended since its start mark, and EXCLUSIVE_EXCLUSIVE keeps
            // text inserted later at either edge outside the span.
            SpannableStringBuilder refundReturnPriceSpannable = new SpannableStringBuilder();
            int start = refundReturnPriceSpannable.length();
            refundReturnPriceSpannable.append(refundPriceString);
            refundReturnPriceSpannable.setSpan(new StyleSpan(Typeface.BOLD), start, refundReturnPriceSpannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            start = refundReturnPriceSpannable.length();
            refundReturnPriceSpannable.append(" (");
            refundReturnPriceSpannable.append(refundDateString);
            refundReturnPriceSpannable.append(")");
            refundReturnPriceSpannable.setSpan(new StyleSpan(Typeface.ITALIC), start, refundReturnPriceSpannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            refundPriceReturnValue.setText(refundReturnPriceSpannable);
            moveRowToEnd(refundPriceReturnRow);
        } else {
            // Otherwise both refund rows are hidden.
            refundPriceReductionRow.setVisibility(View.GONE);
            refundPriceReturnRow.setVisibility(View.GONE);
        }

        // if has restrictions
        restrictionIcon.setVisibility(hasWarning ? View.VISIBLE : View.GONE);

        // set text transport conditions
        detailRestrictions.setText(TextHelper.underline(getContext().getString(detailView ? R.string.ticket_detail_transport_cond : R.string.tickets_history_ticket_detail)));

        // Runs after the validity banner methods. For any ticket that is not IdsJmk, it shows
        // lineTop again even if a banner method hid it. For IdsJmk it shows lineTop only with
        // activation status 1 or a refund. lineBottomFull is hidden in every detail view.
        if (detailView) {
            if (idsJmkTicket == null || idsJmkTicket.getIdsInfo().getActivationStatus() == 1 || idsJmkTicket.isRefunded()) {
                lineTop.setVisibility(View.VISIBLE);
            }

            lineBottomPart.setVisibility(View.INVISIBLE);
            lineBottomFull.setVisibility(View.GONE);
        } else {
            // In list rows the position decides which connector lines are drawn. INVISIBLE keeps
            // the part line's space, while GONE removes it from the layout.
            switch (position) {
                case JUST_ONE:
                    lineTop.setVisibility(View.VISIBLE);
                    lineBottomPart.setVisibility(View.INVISIBLE);
                    lineBottomFull.setVisibility(View.GONE);
                    break;
                case COMPLEX_LAST_FROM_MORE:
                    lineTop.setVisibility(View.GONE);
                    lineBottomPart.setVisibility(View.GONE);
                    lineBottomFull.setVisibility(View.GONE);
                    break;
                case JUST_ONE_COMPLEX_LAST:
                    lineTop.setVisibility(View.VISIBLE);
                    lineBottomPart.setVisibility(View.GONE);
                    lineBottomFull.setVisibility(View.VISIBLE);
                    break;
                case FIRST_FROM_MORE:
                    lineTop.setVisibility(View.VISIBLE);
                    lineBottomPart.setVisibility(View.VISIBLE);
                    lineBottomFull.setVisibility(View.GONE);
                    break;
                case LAST_FROM_MORE:
                    lineTop.setVisibility(View.GONE);
                    lineBottomPart.setVisibility(View.INVISIBLE);
                    lineBottomFull.setVisibility(View.GONE);
                    break;
                case NEXT_FROM_MORE:
                    lineTop.setVisibility(View.GONE);
                    lineBottomPart.setVisibility(View.VISIBLE);
                    lineBottomFull.setVisibility(View.GONE);
                    break;
                // Any other position hides all three lines.
                default:
                    lineTop.setVisibility(View.GONE);
                    lineBottomPart.setVisibility(View.GONE);
                    lineBottomFull.setVisibility(View.GONE);
                    break;
            }
        }
    }

    /**
     * Shared steps for the inactive detail views: the label switches to the activation deadline
     * and the name and person-count rows are hidden. With a null expiry the label still changes,
     * but the date keeps the reference date set by setParam.
     */
    private void setDukTicketDetailInactiveViews(DateTime expiry) {
        dateLabel.setText(R.string.tickets_history_activate_ticket_until);
        findViewById(R.id.tr_name).setVisibility(View.GONE);
        findViewById(R.id.tr_person_count).setVisibility(View.GONE);

        if (expiry != null) {
            dateLabel.setText(R.string.tickets_history_activate_ticket_until);
            date.setText(TimeFormat.formatInstant(expiry, context.getString(R.string.tickets_active_date_format)));
            // Same red-highlight rule as in setParam: the date turns red when l(...) returns true
            // against server time plus one day.
            if (expiry.l(ServerTime.getInstance().nowTimestamp().plusDays(1))) {
                date.setTextColor(ContextCompat.getColor(context, R.color.red_1));
            }
        }
    }

    /**
     * Detail view of an activated Duk ticket: the validity range comes from getValidSince and
     * getValidUntil, and the name and person-count rows are hidden.
     */
    private void setDukTicketDetailActiveViews(DukTicket dukTicket) {
        dateLabel.setText(R.string.tickets_history_ticket_validity);
        date.setText(TicketUtils.formatValidityRange(dukTicket.getValidSince(), dukTicket.getValidUntil()));
        findViewById(R.id.tr_name).setVisibility(View.GONE);
        findViewById(R.id.tr_person_count).setVisibility(View.GONE);
    }

    /**
     * IdsJmk variant of the inactive detail steps, identical to the Duk one.
     */
    private void setIdsJmkTicketDetailInactiveViews(DateTime expiry) {
        dateLabel.setText(R.string.tickets_history_activate_ticket_until);
        findViewById(R.id.tr_name).setVisibility(View.GONE);
        findViewById(R.id.tr_person_count).setVisibility(View.GONE);

        if (expiry != null) {
            dateLabel.setText(R.string.tickets_history_activate_ticket_until);
            date.setText(TimeFormat.formatInstant(expiry, context.getString(R.string.tickets_active_date_format)));
            if (expiry.l(ServerTime.getInstance().nowTimestamp().plusDays(1))) {
                date.setTextColor(ContextCompat.getColor(context, R.color.red_1));
            }
        }
    }

    /**
     * IdsJmk variant of the active detail steps, using getValidFrom and getValidTo.
     */
    private void setIdsJmkTicketDetailActiveViews(IdsJmkTicket idsJmkTicket) {
        dateLabel.setText(R.string.tickets_history_ticket_validity);
        date.setText(TicketUtils.formatValidityRange(idsJmkTicket.getValidFrom(), idsJmkTicket.getValidTo()));
        findViewById(R.id.tr_name).setVisibility(View.GONE);
        findViewById(R.id.tr_person_count).setVisibility(View.GONE);
    }

    /**
     * IdsOk variant of the inactive detail steps, identical to the Duk one.
     */
    private void setIdsOkTicketDetailInactiveViews(DateTime expiry) {
        dateLabel.setText(R.string.tickets_history_activate_ticket_until);
        findViewById(R.id.tr_name).setVisibility(View.GONE);
        findViewById(R.id.tr_person_count).setVisibility(View.GONE);

        if (expiry != null) {
            dateLabel.setText(R.string.tickets_history_activate_ticket_until);
            date.setText(TimeFormat.formatInstant(expiry, context.getString(R.string.tickets_active_date_format)));
            if (expiry.l(ServerTime.getInstance().nowTimestamp().plusDays(1))) {
                date.setTextColor(ContextCompat.getColor(context, R.color.red_1));
            }
        }
    }

    /**
     * IdsOk variant of the active detail steps.
     */
    private void setIdsOkTicketDetailActiveViews(IdsOkTicket idsOkTicket) {
        dateLabel.setText(R.string.tickets_history_ticket_validity);
        date.setText(TicketUtils.formatValidityRange(idsOkTicket.getValidFrom(), idsOkTicket.getValidTo()));
        findViewById(R.id.tr_name).setVisibility(View.GONE);
        findViewById(R.id.tr_person_count).setVisibility(View.GONE);
    }

    /**
     * The label is set only once here, at the top, with the same result as the Duk, IdsJmk and
     * IdsOk variants.
     */
    private void setIdzkTicketDetailInactiveViews(DateTime expiry) {
        dateLabel.setText(R.string.tickets_history_activate_ticket_until);
        findViewById(R.id.tr_name).setVisibility(View.GONE);
        findViewById(R.id.tr_person_count).setVisibility(View.GONE);

        if (expiry != null) {
            date.setText(TimeFormat.formatInstant(expiry, context.getString(R.string.tickets_active_date_format)));
            if (expiry.l(ServerTime.getInstance().nowTimestamp().plusDays(1))) {
                date.setTextColor(ContextCompat.getColor(context, R.color.red_1));
            }
        }
    }

    /**
     * Idzk variant of the active detail steps.
     */
    private void setIdzkTicketDetailActiveViews(IdzkTicket idzkTicket) {
        dateLabel.setText(R.string.tickets_history_ticket_validity);
        date.setText(TicketUtils.formatValidityRange(idzkTicket.getValidFrom(), idzkTicket.getValidTo()));
        findViewById(R.id.tr_name).setVisibility(View.GONE);
        findViewById(R.id.tr_person_count).setVisibility(View.GONE);
    }

    /**
     * Idpk variant of the inactive detail steps, the same as the Idzk one.
     */
    private void setIdpkTicketDetailInactiveViews(DateTime expiry) {
        dateLabel.setText(R.string.tickets_history_activate_ticket_until);
        findViewById(R.id.tr_name).setVisibility(View.GONE);
        findViewById(R.id.tr_person_count).setVisibility(View.GONE);
        if (expiry != null) {
            date.setText(TimeFormat.formatInstant(expiry, context.getString(R.string.tickets_active_date_format)));
            if (expiry.l(ServerTime.getInstance().nowTimestamp().plusDays(1))) {
                date.setTextColor(ContextCompat.getColor(context, R.color.red_1));
            }
        }
    }

    /**
     * Idpk variant of the active detail steps.
     */
    private void setIdpkTicketDetailActiveViews(IdpkTicket idpk) {
        dateLabel.setText(R.string.tickets_history_ticket_validity);
        date.setText(TicketUtils.formatValidityRange(idpk.getValidFrom(), idpk.getValidTo()));
        findViewById(R.id.tr_name).setVisibility(View.GONE);
        findViewById(R.id.tr_person_count).setVisibility(View.GONE);
    }

    /**
     * Bottom banner for activated Idzk tickets. After validity ends, the lines are hidden and the
     * banner shows the expired-at time: only HH:mm when the end falls today, and the full
     * date-and-time pattern otherwise. When the ticket is not yet valid and has a known start, the
     * banner uses the inactive colors and shows the warning about when validity begins. A
     * currently valid ticket leaves everything unchanged.
     */
    private void setIdzkActivatedTicketValidity(IdzkTicket idzkTicket) {
        if (idzkTicket.isAfterValidity()) {
            lineTop.setVisibility(View.GONE);
            lineBottomFull.setVisibility(View.GONE);

            idsValidityLayout.setVisibility(View.VISIBLE);
            ticketBottom.setBackgroundColor(ContextCompat.getColor(context, R.color.secondary_xlight));

            String format = "dd.MM.yyyy HH:mm";
            if (TimeFormat.isToday(idzkTicket.getValidTo().B())) {
                format = "HH:mm";
            }

            String time = TimeFormat.formatPattern(idzkTicket.getValidTo().B(), format);
            ticketBottom.setTextColor(ContextCompat.getColor(context, R.color.black));
            ticketBottom.setText(CustomHtml.toSpanned(context, context.getString(R.string.tickets_expired_at, time)));
        } else if (!idzkTicket.isNowValid()) {
            if (idzkTicket.getValidFrom() != null) {
                lineTop.setVisibility(View.GONE);
                lineBottomFull.setVisibility(View.GONE);

                idsValidityLayout.setVisibility(View.VISIBLE);
                ticketBottom.setTextColor(ContextCompat.getColor(context, R.color.ticket_inactive_bottom_text_color));
                ticketBottom.setBackgroundColor(ContextCompat.getColor(context, R.color.ticket_inactive_bottom_bg_color));
                ticketBottom.setText(TicketUtils.formatBeginsWarningForInstant(context, idzkTicket.getValidFrom()));
            }
        }
    }

    /**
     * IdsOk banner, with the same tests and texts as the Idzk one.
     */
    private void setIdsOkActivatedTicketValidity(IdsOkTicket idsOkTicket) {
        if (idsOkTicket.isAfterValidity()) {
            lineTop.setVisibility(View.GONE);
            lineBottomFull.setVisibility(View.GONE);

            idsValidityLayout.setVisibility(View.VISIBLE);
            ticketBottom.setBackgroundColor(ContextCompat.getColor(context, R.color.secondary_xlight));

            String format = "dd.MM.yyyy HH:mm";
            if (TimeFormat.isToday(idsOkTicket.getValidTo().B())) {
                format = "HH:mm";
            }

            String time = TimeFormat.formatPattern(idsOkTicket.getValidTo().B(), format);
            ticketBottom.setTextColor(ContextCompat.getColor(context, R.color.black));
            ticketBottom.setText(CustomHtml.toSpanned(context, context.getString(R.string.tickets_expired_at, time)));
        } else if (!idsOkTicket.isNowValid()) {
            if (idsOkTicket.getValidFrom() != null) {
                lineTop.setVisibility(View.GONE);
                lineBottomFull.setVisibility(View.GONE);

                idsValidityLayout.setVisibility(View.VISIBLE);
                ticketBottom.setTextColor(ContextCompat.getColor(context, R.color.ticket_inactive_bottom_text_color));
                ticketBottom.setBackgroundColor(ContextCompat.getColor(context, R.color.ticket_inactive_bottom_bg_color));

                ticketBottom.setText(TicketUtils.formatBeginsWarningForInstant(context, idsOkTicket.getValidFrom()));
            }
        }
        // valid ids ok does not have this line status
    }

    /**
     * IdsJmk treats isAtMostOneDayAfterValidity() returning false as expired, and uses
     * isNowValidOrProtected() for the begins warning, instead of isAfterValidity and isNowValid.
     */
    private void setIdsJmkActivatedTicketValidity(IdsJmkTicket idsJmkTicket) {
        if (!idsJmkTicket.isAtMostOneDayAfterValidity()) {
            lineTop.setVisibility(View.GONE);
            lineBottomFull.setVisibility(View.GONE);

            idsValidityLayout.setVisibility(View.VISIBLE);
            ticketBottom.setBackgroundColor(ContextCompat.getColor(context, R.color.secondary_xlight));

            String format = "dd.MM.yyyy HH:mm";
            if (TimeFormat.isToday(idsJmkTicket.getValidTo().B())) {
                format = "HH:mm";
            }

            String time = TimeFormat.formatPattern(idsJmkTicket.getValidTo().B(), format);
            ticketBottom.setTextColor(ContextCompat.getColor(context, R.color.black));

            ticketBottom.setText(CustomHtml.toSpanned(context, context.getString(R.string.tickets_expired_at, time)));
        } else if (!idsJmkTicket.isNowValidOrProtected()) {
            if (idsJmkTicket.getValidFrom() != null) {
                lineTop.setVisibility(View.GONE);
                lineBottomFull.setVisibility(View.GONE);

                idsValidityLayout.setVisibility(View.VISIBLE);
                ticketBottom.setTextColor(ContextCompat.getColor(context, R.color.ticket_inactive_bottom_text_color));
                ticketBottom.setBackgroundColor(ContextCompat.getColor(context, R.color.ticket_inactive_bottom_bg_color));

                ticketBottom.setText(TicketUtils.formatBeginsWarningForInstant(context, idsJmkTicket.getValidFrom()));
            }
        }
        // valid ids jmk does not have this line status
    }

    /**
     * Idpk merges the begins-warning tests into one condition, which gives the same behavior as
     * the nested form used for the other kinds.
     */
    private void setIdpkActivatedTicketValidity(IdpkTicket idpkTicket) {
        if (idpkTicket.isAfterValidity()) {
            lineTop.setVisibility(View.GONE);
            lineBottomFull.setVisibility(View.GONE);

            idsValidityLayout.setVisibility(View.VISIBLE);
            ticketBottom.setBackgroundColor(ContextCompat.getColor(context, R.color.secondary_xlight));

            String format = "dd.MM.yyyy HH:mm";
            if (TimeFormat.isToday(idpkTicket.getValidTo().B())) {
                format = "HH:mm";
            }

            String time = TimeFormat.formatPattern(idpkTicket.getValidTo().B(), format);
            ticketBottom.setTextColor(ContextCompat.getColor(context, R.color.black));

            ticketBottom.setText(CustomHtml.toSpanned(context, context.getString(R.string.tickets_expired_at, time)));
        } else if (!idpkTicket.isNowValidOrProtected() && idpkTicket.getValidFrom() != null) {
            lineTop.setVisibility(GONE);
            lineBottomFull.setVisibility(GONE);

            idsValidityLayout.setVisibility(VISIBLE);
            ticketBottom.setTextColor(ContextCompat.getColor(context, R.color.ticket_inactive_bottom_text_color));
            ticketBottom.setBackgroundColor(ContextCompat.getColor(context, R.color.ticket_inactive_bottom_bg_color));
            ticketBottom.setText(TicketUtils.formatBeginsWarningForInstant(context, idpkTicket.getValidFrom()));
        }
    }

    /**
     * Sets the list row to the "see detail" link plus a validity text, then schedules
     * refreshTicketState. Each ternary chain uses the first non-null model and falls through to
     * idpkTicket, so at least one model must be non-null.
     */
    public final void updateDetailAndSchedule(
        DukTicket dukTicket,
        IdsJmkTicket idsJmkTicket,
        IdsOkTicket idsOkTicket,
        IdzkTicket idzkTicket,
        IdpkTicket idpkTicket
    ) {
        code.setText(R.string.tickets_history_see_ticket_detail);
        code.setTextColor(ContextCompat.getColor(getContext(), primaryColorValue.resourceId));
        date.setText(TicketUtils.formatHistoryTime(getContext(),
                dukTicket != null ? dukTicket.getValidSince()
                : idsJmkTicket != null ? idsJmkTicket.getValidFrom()
                : idsOkTicket != null ? idsOkTicket.getValidFrom()
                : idzkTicket != null ? idzkTicket.getValidFrom() : idpkTicket.getValidFrom(),
                dukTicket != null ? dukTicket.getValidUntil()
                : idsJmkTicket != null ? idsJmkTicket.getValidTo()
                : idsOkTicket != null ? idsOkTicket.getValidTo()
                : idzkTicket != null ? idzkTicket.getValidTo() : idpkTicket.getValidTo()));
        dateLabel.setText(R.string.tickets_history_ticket_validity);
        // The handler and runnable are created once per view and then reused. A later call posts
        // the existing runnable again, and it still refers to the models captured when it was
        // created.
        if (refreshRunnable == null || refreshHandler == null) {
            refreshHandler = new Handler();
            refreshRunnable = () -> refreshTicketState(dukTicket, idsJmkTicket, idsOkTicket, idzkTicket, idpkTicket);
        }

        // The first refresh waits for the value returned by DateTime.Y().G(). After that,
        // refreshTicketState repeats every 1000 ms.
        long firstUpdateTimeInMilis = DateTime.Y().G();
        refreshHandler.postDelayed(refreshRunnable, firstUpdateTimeInMilis);
    }

    /**
     * Handles list tickets that are not active. Used tickets get the "see detail" link and a
     * validity text, then return early. Other tickets show either the ticket code, when activation
     * is already requested, or the activate button. Either way, an expiry is shown when present,
     * in red under the same one-day rule.
     */
    public final void showUsedTicketState(
        EswsBasket.EswsBasketTicketsInfo ticketInfo,
        DukTicket dukTicket,
        IdsJmkTicket idsJmkTicket,
        IdsOkTicket idsOkTicket,
        IdzkTicket idzkTicket,
        IdpkTicket idpkTicket
    ) {
        // This condition guarantees that some model is non-null, so the ternary chain below never
        // dereferences a null idpkTicket.
        if (dukTicket != null && dukTicket.isUsed()
            || idsJmkTicket != null && idsJmkTicket.isUsed()
            || idsOkTicket != null && idsOkTicket.isUsed()
            || idzkTicket != null && idzkTicket.isUsed()
            || idpkTicket != null && idpkTicket.isUsed()
        ) {
            code.setVisibility(View.VISIBLE);
            code.setTextColor(ContextCompat.getColor(getContext(), primaryColorValue.resourceId));
            code.setText(R.string.tickets_history_see_ticket_detail);
            activateButton.setVisibility(View.GONE);

            dateLabel.setText(R.string.tickets_history_ticket_validity);
            date.setText(TicketUtils.formatHistoryTime(getContext(),
                    dukTicket != null ? dukTicket.getValidSince()
                    : idsJmkTicket != null ? idsJmkTicket.getValidFrom()
                    : idsOkTicket != null ? idsOkTicket.getValidFrom()
                    : idzkTicket != null ? idzkTicket.getValidFrom() : idpkTicket.getValidFrom(),
                    dukTicket != null ? dukTicket.getValidUntil()
                    : idsJmkTicket != null ? idsJmkTicket.getValidTo()
                    : idsOkTicket != null ? idsOkTicket.getValidTo()
                    : idzkTicket != null ? idzkTicket.getValidTo() : idpkTicket.getValidTo()));
            return;
        }

        // A pending activation request hides the button and shows the ticket code instead.
        if (TicketExpiryKt.isActivationRequested(ticketInfo)) {
            code.setVisibility(View.VISIBLE);
            code.setText(ticketInfo.getTicketCode());
            activateButton.setVisibility(View.GONE);

        } else {
            // ids to be activated ticket
            code.setVisibility(View.GONE);
            activateButton.setVisibility(View.VISIBLE);
            // onActivateClick forwards the ticket id to the listener.
            activateButton.setOnClickListener((v) -> onActivateClick(ticketInfo, v));
        }

        if (TicketExpiryKt.hasExpiry(ticketInfo)) {
            dateLabel.setText(R.string.tickets_history_activate_ticket_until);
            date.setText(TimeFormat.formatInstant(ticketInfo.getIdsInfo().getExpiresAt(), context.getString(R.string.tickets_active_date_format)));
            if (ticketInfo.getIdsInfo().getExpiresAt().l(ServerTime.getInstance().nowTimestamp().plusDays(1))) {
                date.setTextColor(ContextCompat.getColor(context, R.color.red_1));
            }
        }
    }

    /**
     * Forwards the ticket bound by the most recent setParam.
     */
    public final void onRootClick(View v) {
        actionListener.onTicketClick(ticketInfo);
    }

    /**
     * The copy popup is anchored to tableLayout rather than to the pressed view.
     */
    public final boolean onRootLongClick(View v) {
        showCopyPopupMenu(rootLayout.getContext(), tableLayout);
        // Returning true consumes the long-click after the menu is shown.
        return true;
    }

    /**
     * The ticketInfo parameter shadows the field and is the value captured when the button
     * listener was set.
     */
    public final void onActivateClick(EswsBasket.EswsBasketTicketsInfo ticketInfo, View v) {
        actionListener.onActivateTicket(ticketInfo.getId());
    }

    /**
     * The menu has a single item whose label depends on the ticket kind. Duk, IdsOk, Idzk and Idpk
     * use the check-ticket-number text, while IdsJmk and all other tickets use the check-in-code
     * text.
     */
    public void showCopyPopupMenu(Context ctx, View v) {
        final PopupMenu popup = new PopupMenu(ctx, v, Gravity.CENTER);
        popup.getMenu().add(context.getString(ticketInfo.isDuk() || ticketInfo.isIdsOk() || ticketInfo.isIdzk() || ticketInfo.isIdpk() ? R.string.tickets_history_copy_check_ticket_number : R.string.tickets_history_copy_check_in_code));
        popup.setOnMenuItemClickListener(this::onCopyMenuItemClick);
        popup.show();
    }

    /**
     * With only one item in the menu, the chosen item is ignored and the ticket code is copied
     * through DeviceInfo. Returning true marks the click as handled.
     */
    public final boolean onCopyMenuItemClick(MenuItem item) {
        DeviceInfo.copyToClipboard(context, ticketInfo.getTicketCode());
        return true;
    }

    /**
     * Reuses the tariff_view layout but overwrites its label with nameResId. Because a TariffView
     * is returned as a TableRow, the caller can insert it at a chosen index.
     */
    public final TableRow createTariffRow(int nameResId, CharSequence value, boolean isRestriction, boolean isRefunded) {
        TariffView tariffView = (TariffView) LayoutInflater.from(getContext()).inflate(R.layout.tariff_view, tableLayout, false);
        ((TextView) tariffView.findViewById(R.id.tv_tariff_label)).setText(nameResId);

        tariffView.setText(value, isRestriction, isRefunded);

        return tariffView;
    }

    /**
     * Removing and then re-adding places the row after every current child, so it follows the rows
     * appended by setParam. Setting it VISIBLE also undoes a GONE from an earlier call.
     */
    public final void moveRowToEnd(TableRow row) {
        row.setVisibility(VISIBLE);
        tableLayout.removeView(row);
        tableLayout.addView(row, tableLayout.getChildCount());
    }

    /**
     * Each run first posts itself again with a 1000 ms delay and then refreshes the date text,
     * which removes that post once no ticket is active.
     */
    public final void refreshTicketState(DukTicket dukTicket, IdsJmkTicket idsJmkTicket, IdsOkTicket idsOkTicket, IdzkTicket idzkTicket, IdpkTicket idpkTicket) {
        // schedule next refresh in one second
        refreshHandler.postDelayed(refreshRunnable, 1000L);
        // Posting before refreshing matters: when refreshValidityState finds no active model, its
        // removeCallbacks cancels the post made just above. Posting after the refresh would start
        // the loop again after it had stopped.
        refreshValidityState(dukTicket, idsJmkTicket, idsOkTicket, idzkTicket, idpkTicket);
    }

    /**
     * The ticket counts as active if any model reports isActive(), and the date text is then
     * recomputed from the first non-null model, in the same order as elsewhere. Otherwise the row
     * switches to showUsedTicketState using the ticketInfo field, which holds the latest setParam
     * value.
     */
    public void refreshValidityState(DukTicket dukTicket, IdsJmkTicket idsJmkTicket, IdsOkTicket idsOkTicket, IdzkTicket idzkTicket, IdpkTicket idpkTicket) {
        if (dukTicket != null && dukTicket.isActive()
            || idsJmkTicket != null && idsJmkTicket.isActive()
            || idsOkTicket != null && idsOkTicket.isActive()
            || idzkTicket != null && idzkTicket.isActive()
            || idpkTicket != null && idpkTicket.isActive()
        ) {
            if (dukTicket != null) {
                date.setText(TicketUtils.formatHistoryTime(getContext(), dukTicket.getValidSince(), dukTicket.getValidUntil()));
            } else if (idsJmkTicket != null) {
                date.setText(TicketUtils.formatHistoryTime(getContext(), idsJmkTicket.getValidFrom(), idsJmkTicket.getValidTo()));
            } else if (idsOkTicket != null) {
                date.setText(TicketUtils.formatHistoryTime(getContext(), idsOkTicket.getValidFrom(), idsOkTicket.getValidTo()));
            } else if (idzkTicket != null) {
                date.setText(TicketUtils.formatHistoryTime(getContext(), idzkTicket.getValidFrom(), idzkTicket.getValidTo()));
            } else {
                date.setText(TicketUtils.formatHistoryTime(getContext(), idpkTicket.getValidFrom(), idpkTicket.getValidTo()));
            }
        } else {

            showUsedTicketState(this.ticketInfo, dukTicket, idsJmkTicket, idsOkTicket, idzkTicket, idpkTicket);
            refreshHandler.removeCallbacks(refreshRunnable);
        }
    }

}
