-- gardeRia: base de datos local de la sucursal (tablas, procedimientos y datos iniciales).
-- Se carga en la base de datos que se indique:  mariadb garderia < src/main/sql/garderia.sql

DROP TABLE IF EXISTS configuracion, sincronizacion, sucursales, productos, precios,
                     usuarios, movimientos, detalle_movimientos;

CREATE TABLE configuracion (
    id_tienda          INT NOT NULL,
    imagen_default     MEDIUMTEXT NOT NULL,
    desglosa_total     TINYINT NOT NULL DEFAULT 0,
    url_existencias    VARCHAR(255) NOT NULL,
    url_sync_sucursal  VARCHAR(255) NOT NULL,
    url_sync_productos VARCHAR(255) NOT NULL,
    url_sync_precios   VARCHAR(255) NOT NULL,
    url_sync_usuarios  VARCHAR(255) NOT NULL
);

CREATE TABLE sincronizacion (
    sucursales DATETIME NOT NULL,
    productos  DATETIME NOT NULL,
    precios    DATETIME NOT NULL,
    usuarios   DATETIME NOT NULL
);

CREATE TABLE sucursales (
    id_sucursal      INT PRIMARY KEY,
    nombre           VARCHAR(100) NOT NULL,
    calle            VARCHAR(100),
    colonia          VARCHAR(100),
    codigo_postal    VARCHAR(10),
    id_estado        INT,
    id_municipio     INT,
    telefonos        VARCHAR(100),
    tasa             DECIMAL(5,2),
    activo           TINYINT,
    matriz           TINYINT,
    num_ext          VARCHAR(20),
    num_int          VARCHAR(20),
    mensaje_ticket   VARCHAR(255),
    cantidad_mayoreo INT NOT NULL DEFAULT 0
);

CREATE TABLE productos (
    id_producto      INT PRIMARY KEY,
    codigo           VARCHAR(30) NOT NULL UNIQUE,
    nombre           VARCHAR(100) NOT NULL,
    descripcion      VARCHAR(255) NOT NULL,
    precio_venta     DECIMAL(12,2) NOT NULL,
    tasa_iva         DECIMAL(5,2) NOT NULL,
    peso             VARCHAR(20),
    longitud         VARCHAR(20),
    superficie       VARCHAR(20),
    volumen          VARCHAR(20),
    id_unidad_medida INT,
    tipo_producto    INT,
    iva_incluido     TINYINT NOT NULL DEFAULT 0,
    imagen           MEDIUMTEXT
);

-- tipo N: precio por tabulador desde "cantidad" piezas; tipo O: oferta vigente entre las fechas
CREATE TABLE precios (
    tipo        CHAR(1) NOT NULL,
    id_sucursal INT NOT NULL,
    id_producto INT NOT NULL,
    precio      DECIMAL(12,2) NOT NULL,
    cantidad    INT NOT NULL,
    fecha_desde DATE,
    fecha_hasta DATE,
    KEY (id_sucursal, id_producto)
);

CREATE TABLE usuarios (
    id_usuario INT AUTO_INCREMENT PRIMARY KEY,
    usuario    VARCHAR(30) NOT NULL UNIQUE,
    password   CHAR(64) NOT NULL,
    nombre     VARCHAR(100) NOT NULL
);

CREATE TABLE movimientos (
    id_movimiento    INT AUTO_INCREMENT PRIMARY KEY,
    referencia       VARCHAR(20),
    id_sucursal      INT NOT NULL,
    tipo             INT NOT NULL,
    subtotal         DECIMAL(12,2) NOT NULL,
    iva              DECIMAL(12,2) NOT NULL,
    total            DECIMAL(12,2) NOT NULL,
    fecha            DATETIME NOT NULL,
    id_usuario       INT NOT NULL,
    cobrado          TINYINT NOT NULL DEFAULT 0,
    requiere_factura TINYINT NOT NULL DEFAULT 0,
    id_usuario_cobro INT,
    fecha_cobro      DATETIME
);

CREATE TABLE detalle_movimientos (
    id_movimiento  INT NOT NULL,
    id_producto    INT NOT NULL,
    cantidad       INT NOT NULL,
    precio         DECIMAL(12,2) NOT NULL,
    iva_incluido   TINYINT NOT NULL,
    tasa_iva       DECIMAL(5,2) NOT NULL,
    precio_sin_iva DECIMAL(12,2) NOT NULL,
    importe        DECIMAL(12,2) NOT NULL,
    iva            DECIMAL(12,2) NOT NULL,
    total          DECIMAL(12,2) NOT NULL,
    KEY (id_movimiento)
);

DROP PROCEDURE IF EXISTS stp_configuracion;
DROP PROCEDURE IF EXISTS stp_updateUrls;
DROP PROCEDURE IF EXISTS stp_sincronizacion;
DROP PROCEDURE IF EXISTS stp_updateSync;
DROP PROCEDURE IF EXISTS stp_updateSucursal;
DROP PROCEDURE IF EXISTS stp_updateProducto;
DROP PROCEDURE IF EXISTS stp_limpiarPrecios;
DROP PROCEDURE IF EXISTS stp_updatePrecio;
DROP PROCEDURE IF EXISTS stp_login;
DROP PROCEDURE IF EXISTS stp_sucursal;
DROP PROCEDURE IF EXISTS stp_producto_x_codigo;
DROP PROCEDURE IF EXISTS stp_buscarProducto;
DROP PROCEDURE IF EXISTS stp_precioRegla;
DROP PROCEDURE IF EXISTS stp_precioProductoNew;
DROP PROCEDURE IF EXISTS stp_insertarMovimiento;
DROP PROCEDURE IF EXISTS stp_insertarDetalleMovimiento;
DROP PROCEDURE IF EXISTS stp_detalleMovimiento;
DROP PROCEDURE IF EXISTS stp_movimiento;
DROP PROCEDURE IF EXISTS stp_listarVentas;
DROP PROCEDURE IF EXISTS stp_cobroPedido;

DELIMITER //

-- Columna 2 sin uso (reservada)
CREATE PROCEDURE stp_configuracion()
BEGIN
    SELECT id_tienda, imagen_default, NULL AS reservado, desglosa_total, url_existencias,
           url_sync_sucursal, url_sync_productos, url_sync_precios, url_sync_usuarios
      FROM configuracion LIMIT 1;
END //

CREATE PROCEDURE stp_updateUrls(IN p_sucursales VARCHAR(255), IN p_productos VARCHAR(255),
                                IN p_precios VARCHAR(255), IN p_existencias VARCHAR(255))
BEGIN
    UPDATE configuracion SET url_sync_sucursal = p_sucursales, url_sync_productos = p_productos,
                             url_sync_precios = p_precios, url_existencias = p_existencias;
END //

CREATE PROCEDURE stp_sincronizacion()
BEGIN
    SELECT CAST(sucursales AS CHAR), CAST(productos AS CHAR), CAST(precios AS CHAR), CAST(usuarios AS CHAR)
      FROM sincronizacion;
END //

CREATE PROCEDURE stp_updateSync(IN p_nombre VARCHAR(20))
BEGIN
    UPDATE sincronizacion SET sucursales = IF(p_nombre = 'sucursales', NOW(), sucursales),
                              productos = IF(p_nombre = 'productos', NOW(), productos),
                              precios = IF(p_nombre = 'precios', NOW(), precios),
                              usuarios = IF(p_nombre = 'usuarios', NOW(), usuarios);
END //

CREATE PROCEDURE stp_updateSucursal(IN p_id INT, IN p_nombre VARCHAR(100), IN p_calle VARCHAR(100),
    IN p_colonia VARCHAR(100), IN p_cp VARCHAR(10), IN p_estado INT, IN p_municipio INT,
    IN p_telefonos VARCHAR(100), IN p_tasa DECIMAL(5,2), IN p_activo TINYINT, IN p_matriz TINYINT,
    IN p_num_ext VARCHAR(20), IN p_num_int VARCHAR(20), IN p_mensaje VARCHAR(255), IN p_mayoreo INT)
BEGIN
    REPLACE INTO sucursales VALUES (p_id, p_nombre, p_calle, p_colonia, p_cp, p_estado, p_municipio,
        p_telefonos, p_tasa, p_activo, p_matriz, p_num_ext, p_num_int, p_mensaje, p_mayoreo);
END //

CREATE PROCEDURE stp_updateProducto(IN p_id INT, IN p_codigo VARCHAR(30), IN p_nombre VARCHAR(100),
    IN p_descripcion VARCHAR(255), IN p_precio DECIMAL(12,2), IN p_tasa DECIMAL(5,2),
    IN p_peso VARCHAR(20), IN p_longitud VARCHAR(20), IN p_superficie VARCHAR(20), IN p_volumen VARCHAR(20),
    IN p_unidad INT, IN p_tipo INT, IN p_iva_incluido TINYINT, IN p_imagen MEDIUMTEXT)
BEGIN
    REPLACE INTO productos VALUES (p_id, p_codigo, p_nombre, p_descripcion, p_precio, p_tasa, p_peso,
        p_longitud, p_superficie, p_volumen, p_unidad, p_tipo, p_iva_incluido, p_imagen);
END //

CREATE PROCEDURE stp_limpiarPrecios()
BEGIN
    DELETE FROM precios;
END //

CREATE PROCEDURE stp_updatePrecio(IN p_tipo CHAR(1), IN p_sucursal INT, IN p_producto INT,
    IN p_precio DECIMAL(12,2), IN p_cantidad INT, IN p_desde DATE, IN p_hasta DATE)
BEGIN
    INSERT INTO precios VALUES (p_tipo, p_sucursal, p_producto, p_precio, p_cantidad, p_desde, p_hasta);
END //

CREATE PROCEDURE stp_login(IN p_usuario VARCHAR(30), IN p_password VARCHAR(100))
BEGIN
    SELECT id_usuario, nombre FROM usuarios
     WHERE usuario = p_usuario AND password = SHA2(p_password, 256);
END //

CREATE PROCEDURE stp_sucursal(IN p_id INT)
BEGIN
    SELECT nombre, cantidad_mayoreo FROM sucursales WHERE id_sucursal = p_id;
END //

-- Un renglon del grid de venta (cantidad 1); los precios los calcula stp_precioProductoNew
CREATE PROCEDURE stp_producto_x_codigo(IN p_codigo VARCHAR(30))
BEGIN
    SELECT 1 AS cantidad, codigo, descripcion, precio_venta AS precio, precio_venta AS precio_sin_iva,
           0.00 AS importe, 0.00 AS iva, 0.00 AS total, tasa_iva, iva_incluido, IFNULL(imagen, '') AS imagen,
           id_producto, 1 AS cantidad_precio, 0 AS oferta, precio_venta AS precio_mayoreo
      FROM productos WHERE codigo = p_codigo;
END //

CREATE PROCEDURE stp_buscarProducto(IN p_texto VARCHAR(100))
BEGIN
    SELECT codigo, descripcion, precio_venta FROM productos
     WHERE codigo LIKE CONCAT('%', p_texto, '%') OR nombre LIKE CONCAT('%', p_texto, '%')
        OR descripcion LIKE CONCAT('%', p_texto, '%')
     ORDER BY descripcion;
END //

-- Precio de un producto para una cantidad: la oferta vigente gana; si no, el tabulador N
-- con la mayor cantidad que no pase de la pedida; si no, el precio de venta del producto.
CREATE PROCEDURE stp_precioRegla(IN p_sucursal INT, IN p_producto INT, IN p_cantidad INT,
    OUT o_precio DECIMAL(12,2), OUT o_cantidad INT, OUT o_oferta INT)
BEGIN
    SELECT precio, cantidad, oferta INTO o_precio, o_cantidad, o_oferta FROM (
        SELECT precio, cantidad, 1 AS oferta, 2 AS prioridad FROM precios
         WHERE tipo = 'O' AND id_sucursal = p_sucursal AND id_producto = p_producto
           AND CURDATE() BETWEEN fecha_desde AND fecha_hasta
        UNION ALL
        SELECT precio, cantidad, 0, 1 FROM precios
         WHERE tipo = 'N' AND id_sucursal = p_sucursal AND id_producto = p_producto AND cantidad <= p_cantidad
        UNION ALL
        SELECT precio_venta, 1, 0, 0 FROM productos WHERE id_producto = p_producto
    ) reglas ORDER BY prioridad DESC, cantidad DESC LIMIT 1;
END //

-- precio_mayoreo: el precio que da la misma regla para la cantidad de mayoreo de la sucursal
CREATE PROCEDURE stp_precioProductoNew(IN p_sucursal INT, IN p_producto INT, IN p_cantidad INT)
BEGIN
    DECLARE v_precio, v_mayoreo DECIMAL(12,2);
    DECLARE v_cantidad, v_oferta, v_cantidad_mayoreo, v_cm, v_om INT;
    SELECT MAX(cantidad_mayoreo) INTO v_cantidad_mayoreo FROM sucursales WHERE id_sucursal = p_sucursal;
    CALL stp_precioRegla(p_sucursal, p_producto, p_cantidad, v_precio, v_cantidad, v_oferta);
    CALL stp_precioRegla(p_sucursal, p_producto, IFNULL(v_cantidad_mayoreo, 0), v_mayoreo, v_cm, v_om);
    SELECT v_precio AS precio, v_mayoreo AS precio_mayoreo, v_cantidad AS cantidad_precio, v_oferta AS oferta;
END //

-- p_id NULL: pedido nuevo con referencia nueva; si no, el pedido que se edita (se reemplaza su detalle)
CREATE PROCEDURE stp_insertarMovimiento(IN p_id INT, IN p_sucursal INT, IN p_tipo INT,
    IN p_subtotal DECIMAL(12,2), IN p_iva DECIMAL(12,2), IN p_total DECIMAL(12,2), IN p_usuario INT)
BEGIN
    IF p_id IS NULL THEN
        INSERT INTO movimientos (id_sucursal, tipo, subtotal, iva, total, fecha, id_usuario)
        VALUES (p_sucursal, p_tipo, p_subtotal, p_iva, p_total, NOW(), p_usuario);
        SET p_id = LAST_INSERT_ID();
        UPDATE movimientos SET referencia = CONCAT(LPAD(p_sucursal, 3, '0'), '-', LPAD(p_id, 6, '0'))
         WHERE id_movimiento = p_id;
    ELSE
        UPDATE movimientos SET subtotal = p_subtotal, iva = p_iva, total = p_total WHERE id_movimiento = p_id;
        DELETE FROM detalle_movimientos WHERE id_movimiento = p_id;
    END IF;
    SELECT id_movimiento, referencia FROM movimientos WHERE id_movimiento = p_id;
END //

CREATE PROCEDURE stp_insertarDetalleMovimiento(IN p_id INT, IN p_producto INT, IN p_cantidad INT,
    IN p_precio DECIMAL(12,2), IN p_iva_incluido TINYINT, IN p_tasa DECIMAL(5,2), IN p_precio_sin_iva DECIMAL(12,2),
    IN p_importe DECIMAL(12,2), IN p_iva DECIMAL(12,2), IN p_total DECIMAL(12,2))
BEGIN
    INSERT INTO detalle_movimientos VALUES (p_id, p_producto, p_cantidad, p_precio, p_iva_incluido, p_tasa,
        p_precio_sin_iva, p_importe, p_iva, p_total);
END //

-- Detalle del pedido como renglones del grid de venta
CREATE PROCEDURE stp_detalleMovimiento(IN p_id INT)
BEGIN
    SELECT d.cantidad, p.codigo, p.descripcion, d.precio, d.precio_sin_iva, d.importe, d.iva, d.total,
           d.tasa_iva, d.iva_incluido, IFNULL(p.imagen, '') AS imagen, d.id_producto, 1 AS cantidad_precio,
           0 AS oferta, d.precio AS precio_mayoreo
      FROM detalle_movimientos d JOIN productos p ON p.id_producto = d.id_producto
     WHERE d.id_movimiento = p_id;
END //

CREATE PROCEDURE stp_movimiento(IN p_id INT)
BEGIN
    SELECT referencia, DATE_FORMAT(fecha, '%d/%m/%Y %H:%i') AS fecha, subtotal, iva, total
      FROM movimientos WHERE id_movimiento = p_id;
END //

-- Pedidos pendientes de cobro de la sucursal
CREATE PROCEDURE stp_listarVentas(IN p_sucursal INT)
BEGIN
    SELECT m.referencia, DATE_FORMAT(m.fecha, '%d/%m/%Y %H:%i') AS fecha, u.nombre AS vendedor,
           m.subtotal, m.iva, m.total,
           (SELECT IFNULL(SUM(d.cantidad), 0) FROM detalle_movimientos d
             WHERE d.id_movimiento = m.id_movimiento) AS articulos,
           m.id_movimiento
      FROM movimientos m LEFT JOIN usuarios u ON u.id_usuario = m.id_usuario
     WHERE m.id_sucursal = p_sucursal AND m.tipo = 1 AND m.cobrado = 0
     ORDER BY m.id_movimiento;
END //

CREATE PROCEDURE stp_cobroPedido(IN p_id INT, IN p_factura TINYINT, IN p_usuario INT)
BEGIN
    UPDATE movimientos SET cobrado = 1, requiere_factura = p_factura, id_usuario_cobro = p_usuario,
                           fecha_cobro = NOW()
     WHERE id_movimiento = p_id;
END //

DELIMITER ;

-- Datos iniciales: sucursal 1, servicios centrales (stand-in en localhost), sincronizaciones
-- pendientes y el usuario cajero / 1234
INSERT INTO configuracion VALUES (1,
    'iVBORw0KGgoAAAANSUhEUgAAABAAAAAQCAIAAACQkWg2AAAAFElEQVR42mP4TyJgGNUwqmH4agAAr639H23ooMoAAAAASUVORK5CYII=',
    0, 'http://localhost:8095/existencias', 'http://localhost:8095/sucursal', 'http://localhost:8095/productos',
    'http://localhost:8095/precios', 'http://localhost:8095/usuarios');

INSERT INTO sincronizacion VALUES ('2000-01-01 00:00:00', '2000-01-01 00:00:00', '2000-01-01 00:00:00',
                                   '2000-01-01 00:00:00');

INSERT INTO usuarios (usuario, password, nombre) VALUES ('cajero', SHA2('1234', 256), 'Cajero General');
