package adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import java.util.List;

import app.state2.TicketDetailArgs;
import cz.welnorex.jizdnirady.esws.EswsBasket;
import cz.welnorex.jizdnirady.fragment.TicketDetailFragment;

/**
 * The pages of TicketsFragment: one TicketDetailFragment per ticket, in list order.
 */
public class TicketsAdapter extends FragmentStateAdapter {

    private final Fragment fragment;
    private final List<EswsBasket.EswsBasketTicketsInfo> tickets;

    public TicketsAdapter(Fragment fragment, List<EswsBasket.EswsBasketTicketsInfo> tickets) {
        super(fragment);
        this.fragment = fragment;
        this.tickets = tickets;
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        return TicketDetailFragment.newInstance(new TicketDetailArgs(position));
    }

    @Override
    public int getItemCount() {
        return tickets.size();
    }

    public EswsBasket.EswsBasketTicketsInfo getTicket(int position) {
        return position >= 0 && position < tickets.size() ? tickets.get(position) : null;
    }

    /**
     * The page's fragment once the pager has created it, else null. FragmentStateAdapter adds each
     * page to the child fragment manager under the tag "f" + its item id (the position here).
     */
    public TicketDetailFragment getFragment(int position) {
        Fragment page = fragment.getChildFragmentManager().findFragmentByTag("f" + getItemId(position));
        return page instanceof TicketDetailFragment ? (TicketDetailFragment) page : null;
    }
}
