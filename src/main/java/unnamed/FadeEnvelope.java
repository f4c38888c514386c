/*
 * Maps a timestamp to an envelope level, using startTime, fadeInTime, releaseTime, releaseDuration
 * and sustainLevel.
 */
package unnamed;

import androidx.core.math.MathUtils;

public final class FadeEnvelope {
   public int fadeInTime;
   public int fadeOutTime;
   public float startLevel;
   public float endLevel;
   public long startTime;
   public long endTime;
   public long releaseTime;
   public float sustainLevel;
   public int releaseDuration;

   public final float levelAt(long timeMs) {
      if (timeMs < this.startTime) {
         return 0.0F;
      } else if (this.releaseTime >= 0L && timeMs >= this.releaseTime) {
         float elapsed = (float)(timeMs - this.releaseTime);
         float weight = this.sustainLevel;
         float progress = MathUtils.clamp(elapsed / (float)this.releaseDuration, 0.0F, 1.0F);
         // With sustainLevel 0.3, releaseDuration 1000 and 500 ms past release, progress is 0.5
         // and the level is 0.7 + 0.15 = 0.85.
         return (1.0F - weight) + weight * progress;
      } else {
         // The level ramps from 0 to 0.5 over fadeInTime: with fadeInTime 200, at 100 ms after
         // start the level is 0.25.
         return 0.5F * MathUtils.clamp((float)(timeMs - this.startTime) / (float)this.fadeInTime, 0.0F, 1.0F);
      }
   }
}
