package com.meldetor.commerce.android.fragment.findclass.clustering;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Overlay laid exactly over the map. It draws the marker bitmaps moving from the previous clusters
 * to the new ones, while the map itself shows no markers, and unchanged clusters standing still.
 */
public class ClusterTransitionsView extends View {

	private static final int ANIMATION_DURATION = 400;

	private MarkerBitmapHost markerBitmapHost;
	private OnClusterTransitionsListener listener;
	private final ArrayList<Sprite> sprites = new ArrayList<Sprite>();
	private ValueAnimator animator;
	private float fraction;
	private boolean canceled;

	public ClusterTransitionsView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setMarkerBitmapHost(MarkerBitmapHost markerBitmapHost) {
		this.markerBitmapHost = markerBitmapHost;
	}

	public void setOnClusterTransitionsListener(OnClusterTransitionsListener listener) {
		this.listener = listener;
	}

	public void animate(ArrayList<ClusterTransition> transitions, ArrayList<ClusterPoint> currentClusters) {
		sprites.clear();
		ArrayList<ClusterPoint> destinations = new ArrayList<ClusterPoint>();
		for (ClusterTransition transition : transitions) {
			ClusterPoint destination = transition.getDestination();
			destinations.add(destination);
			List<ClusterPoint> origins = transition.getOrigins();
			for (int i = 0; i < origins.size(); i++) {
				// A split shows the new, smaller marker leaving the old one; a merge shows the old
				// markers joining.
				ClusterPoint shown = origins.get(i).containsAllOf(destination) ? destination : origins.get(i);
				addSprite(shown, transition.getOriginScreenPosition(i), destination.getScreenPosition());
			}
		}
		for (ClusterPoint cluster : currentClusters) {
			if (!destinations.contains(cluster)) {
				addSprite(cluster, cluster.getScreenPosition(), cluster.getScreenPosition());
			}
		}

		canceled = false;
		fraction = 0f;
		animator = ValueAnimator.ofFloat(0f, 1f);
		animator.setDuration(ANIMATION_DURATION);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				fraction = (Float) animation.getAnimatedValue();
				invalidate();
			}
		});
		animator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationCancel(Animator animation) {
				canceled = true;
				clearSprites();
				listener.onClusterTransitionsCanceled();
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				if (!canceled) {
					listener.onClusterTransitionsNeedMarkersDrawn();
					// The overlay stays one more frame, so the map can draw its markers first.
					post(new Runnable() {
						@Override
						public void run() {
							clearSprites();
							listener.onClusterTransitionsFinished();
						}
					});
				}
			}
		});
		listener.onClusterTransitionsStarted();
		animator.start();
	}

	public void cancelClusterTransitions() {
		if (animator != null) {
			animator.cancel();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		for (Sprite sprite : sprites) {
			float x = sprite.from.x + (sprite.to.x - sprite.from.x) * fraction;
			float y = sprite.from.y + (sprite.to.y - sprite.from.y) * fraction;
			// Same anchor as the map markers: centred horizontally, top edge on the location.
			canvas.drawBitmap(sprite.bitmap, x - sprite.bitmap.getWidth() / 2f, y, null);
		}
	}

	private void addSprite(ClusterPoint cluster, Point from, Point to) {
		Bitmap bitmap = markerBitmapHost.getMarkerBitmap(cluster);
		// The host may hand out a drawing cache that it reuses for the next marker, so it is copied.
		if (bitmap != null) {
			bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, false);
		}
		if (bitmap != null) {
			sprites.add(new Sprite(bitmap, from, to));
		}
	}

	private void clearSprites() {
		sprites.clear();
		invalidate();
	}

	private static class Sprite {
		final Bitmap bitmap;
		final Point from;
		final Point to;

		Sprite(Bitmap bitmap, Point from, Point to) {
			this.bitmap = bitmap;
			this.from = from;
			this.to = to;
		}
	}

	public interface MarkerBitmapHost {
		Bitmap getMarkerBitmap(ClusterPoint clusterPoint);
	}

	public interface OnClusterTransitionsListener {
		void onClusterTransitionsStarted();

		void onClusterTransitionsNeedMarkersDrawn();

		void onClusterTransitionsFinished();

		void onClusterTransitionsCanceled();
	}
}
