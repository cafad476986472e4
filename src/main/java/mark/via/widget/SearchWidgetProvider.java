/*
 * Serves a home-screen search widget. On each update it builds one PendingIntent that opens the
 * Shell activity with the "mark.via.SEARCH" action, limited to this app's package. It sets that
 * intent as the click handler of the widgetSearchLayout view in every valid widget instance, so
 * all instances in one pass share the same intent.
 */
package mark.via.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.widget.RemoteViews;

import mark.via.R;
import mark.via.Shell;

public class SearchWidgetProvider extends AppWidgetProvider
{
    /**
     * FLAG_IMMUTABLE only exists from API 23 (M), so older devices get FLAG_UPDATE_CURRENT alone.
     */
    public static final int pendingIntentFlags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ?
            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE :
            PendingIntent.FLAG_UPDATE_CURRENT;

    public final PendingIntent buildSearchIntent(Context context)
    {
        Intent searchIntent = new Intent(context, Shell.class);
        searchIntent.setAction("mark.via.SEARCH");
        searchIntent.setPackage(context.getPackageName());

        // Request code 0 with an identical intent matches any existing PendingIntent, which
        // FLAG_UPDATE_CURRENT updates in place.
        return PendingIntent.getActivity(context, 0, searchIntent, pendingIntentFlags);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds)
    {
        super.onUpdate(context, appWidgetManager, appWidgetIds);

        PendingIntent pendingIntent = buildSearchIntent(context);

        for(int widgetId : appWidgetIds)
        {
            // Invalid ids are skipped, so no RemoteViews are pushed for them.
            if (widgetId != AppWidgetManager.INVALID_APPWIDGET_ID)
            {
                RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.search_widget);
                remoteViews.setOnClickPendingIntent(R.id.widgetSearchLayout, pendingIntent);
                appWidgetManager.updateAppWidget(widgetId, remoteViews);
            }
        }
    }
}
