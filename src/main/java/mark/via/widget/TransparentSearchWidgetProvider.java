/*
 * Serves a transparent home-screen search widget. Each update builds one PendingIntent that opens
 * the Shell activity with the "mark.via.SEARCH" action inside this package. It then inflates the
 * transparent_search_widget layout for every valid widget id and wires that intent to the layout's
 * widgetSearchLayout view.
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

public class TransparentSearchWidgetProvider extends AppWidgetProvider
{
    /**
     * The ternary adds FLAG_IMMUTABLE only on API 23 (M) and above, where that flag exists.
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
        // FLAG_UPDATE_CURRENT then updates in place instead of creating a new one.
        return PendingIntent.getActivity(context, 0, searchIntent, pendingIntentFlags);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds)
    {
        super.onUpdate(context, appWidgetManager, appWidgetIds);

        PendingIntent pendingIntent = buildSearchIntent(context);

        for(int widgetId : appWidgetIds)
        {
            // Ids equal to INVALID_APPWIDGET_ID are skipped.
            if (widgetId != AppWidgetManager.INVALID_APPWIDGET_ID)
            {
                RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.transparent_search_widget);
                remoteViews.setOnClickPendingIntent(R.id.widgetSearchLayout, pendingIntent);
                appWidgetManager.updateAppWidget(widgetId, remoteViews);
            }
        }
    }
}
