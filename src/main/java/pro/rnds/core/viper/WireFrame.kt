/*
 * Empty abstract base type that Viper.Presenter receives and stores as its wireFrame.
 */
package pro.rnds.core.viper

abstract class  WireFrame {
}
