package app.loader

import coil.request.Options

/**
 * 模型加载器接口。
 * [T]: Model Type 输入模型类型；[V]: Data Type 输出数据类型；
 */
interface ModelLoader<T, V> {
    /** 根据输入模型加载输出数据。 */
    fun load(model: T, options: Options): V?
}
