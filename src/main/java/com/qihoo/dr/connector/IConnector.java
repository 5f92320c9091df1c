package com.qihoo.dr.connector;

/**
 * The connector type the camera session holds (BanmaClient.createConnectorByModel).
 */
public interface IConnector extends CameraConnector {
}
