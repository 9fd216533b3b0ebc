// Stand-in for the support library's v7 appcompat ActionBarActivity, which no registry here
// serves: the callers only need a FragmentActivity.
package android.support.v7.app;

public class ActionBarActivity extends android.support.v4.app.FragmentActivity
{
}
