package cz.welnorex.jizdnirady.dialog;

/**
 * The payment screen's choice of what to do with the remembered card: 0 pay by another card,
 * 2 pay by the remembered card, 3 replace it, 4 delete it.
 */
public interface CardDialogListener {
    void onCardActionChosen(int cardAction);
}
