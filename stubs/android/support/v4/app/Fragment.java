/*
 * Stand-in for the old support library's Fragment, which Glide 3.7.0 names in its signatures
 * (Glide.with overloads, RequestManagerRetriever). The app uses AndroidX and never passes one;
 * the class only has to exist so that Glide's overloads resolve and its classes load.
 */
package android.support.v4.app;

/**
 * Empty, unlike the support library's Fragment, which has a life cycle and views.
 */
public class Fragment {
}
