// Stand-in for the NGA ad SDK (an ad service, not rebuilt): only what NgaAdapter uses.
package cn.alletia.nga.properties;

public interface NGAdController {
}
