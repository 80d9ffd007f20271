package examples

import com.valsafen.android.api.source.SourceDescription
import com.valsafen.android.internal.util.gson.ValsaFenSerializer
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

/**
 * Reads the source description JSON of the file -Dsource names as the player does, prints the classes fromJson
 * picks for each source, its DRM and SSAI, the text tracks, then the JSON the player gives its core (toJson).
 */
@RunWith(RobolectricTestRunner::class)
class SourceJsonExample {
  @Test
  fun run() {
    // -Dsource must name a readable file. fromJson picks the source, DRM and SSAI classes that are
    // printed below.
    val description = ValsaFenSerializer.fromJson(File(System.getProperty("source")).readText(), SourceDescription::class.java)
    for (source in description.sources) {
      println("${source.javaClass.simpleName} ${source.src} type=${source.type}")
      // drm and ssai are optional and print only when present.
      source.drm?.let { println("  drm ${it.javaClass.simpleName} ${ValsaFenSerializer.toJson(it)}") }
      source.ssai?.let { println("  ssai ${it.javaClass.simpleName} ${ValsaFenSerializer.toJson(it)}") }
    }
    description.textTracks.forEach { println("text track ${it.src} ${it.srclang} kind=${it.kind}") }
    println("toJson for the core: ${ValsaFenSerializer.toJson(description)}")
  }
}
