package fenrador.gdx.renderer.impl

object IndicesProvider {
    // Identity index buffer: entry i refers to vertex i
    val indices = ShortArray(0x10000) { it.toShort() }
}
