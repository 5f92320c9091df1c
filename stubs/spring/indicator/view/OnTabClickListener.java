// Stand-in for the SpringIndicator clone "spring.indicator.view" (no registry package): tab tap
// callback; returning false keeps the pager from switching.
package spring.indicator.view;

public interface OnTabClickListener {
    boolean onTabClick(int position);
}
