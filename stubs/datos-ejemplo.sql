-- Stand-in: sample rows for GrupoSami. In the firm, the workers, measurements, cristales, photos
-- and pending rows are written by its other programs (the installers' app); this program only
-- reads them. The partes, clients, addresses, phones, encargos, asignaciones and estados are
-- here too, so that every window has something to show.
USE GrupoSami;

INSERT INTO Trabajadores (IdTrabajador, Usuario, Contrasena) VALUES
(1, 'juan', 'juan1234'), (2, 'pedro', 'pedro1234'), (3, 'maria', 'maria1234');

INSERT INTO Clientes (IdCliente, Nombre, Apellidos, RazonSocial) VALUES
(1, 'Ana', 'García López', ''),
(2, '', '', 'Comunidad de Propietarios Sol 12'),
(3, 'Luis', 'Martín Ruiz', ''),
(4, 'Elena', 'Sanz Gil', '');

INSERT INTO Direcciones (IdDireccion, IdCliente, Direccion, Poblacion, CodigoPostal) VALUES
(1, 1, 'Calle Mayor 5, 2ºB', 'Madrid', '28013'),
(2, 2, 'Avenida del Sol 12', 'Getafe', '28901'),
(3, 3, 'Calle Real 33', 'Alcalá de Henares', '28801'),
(4, 4, 'Plaza de España 1', 'Leganés', '28911');

INSERT INTO Contactos (IdCliente, Tipo, Valor, Principal) VALUES
(1, 'Telefono', '600111222', 1), (1, 'Telefono', '910000001', 0),
(2, 'Telefono', '912345678', 1), (3, 'Telefono', '666777888', 1), (4, 'Telefono', '644555666', 1);

INSERT INTO Partes (IdParte, IdCliente, IdDireccion, IdAsignacion, IdEstado, Compania, Siniestro, Comentario, FechaAlta) VALUES
(1, 1, 1, 1, 2, 'Generali', 'SIN-1001', 'Llamar antes de ir', '2026-12-01 09:30:00'),
(2, 2, 2, 2, 3, 'Asitur', 'SIN-2002', 'Portero hasta las 14h', '2026-12-03 11:00:00'),
(3, 3, 3, 0, 0, 'Uts', 'SIN-3003', '', '2026-12-05 16:15:00'),
(4, 4, 4, 3, 4, 'AMA', 'SIN-4004', 'Terminado', '2026-11-20 10:00:00');

INSERT INTO Encargos (IdParte, IdCristal, IdEstado, Descripcion) VALUES
(1, 0, 0, 'Cristal de ventana del salón'), (1, 0, 0, 'Cristal de puerta de cocina'),
(2, 0, 0, 'Escaparate del portal'), (3, 0, 0, 'Mampara de baño'), (4, 0, 0, 'Cristal de mesa');

INSERT INTO Asignaciones (IdAsignacion, IdParte, IdTrabajador) VALUES (1, 1, 1), (2, 2, 2), (3, 4, 3);

INSERT INTO Estados (IdEstado, IdParte, IdEncargo, IdTrabajador, Fecha, Estado) VALUES
(1, 1, 0, 1, '2026-12-01 09:30:00', 'Medir'),
(2, 1, 0, 1, '2026-12-02 12:00:00', 'Medido'),
(3, 2, 0, 2, '2026-12-03 11:00:00', 'Montar'),
(4, 4, 0, 3, '2026-11-25 18:00:00', 'Finalizado');

INSERT INTO Mediciones (IdParte, PdfDescargado) VALUES (1, 0), (2, 0), (4, 1);

INSERT INTO Cristales (IdCristal, IdParte, Rotura, Material, Tipo, Construccion, Posicion, Desperfectos, Cantidad,
  ModeloA, Camara, Palilleria, ModeloB, LuzAlto, LuzAncho, EspatulaAlto, EspatulaAncho, OfertadaAlto, OfertadaAncho,
  FormuladaAlto, FormuladaAncho, ModificadaAlto, ModificadaAncho, Sellado, ManufacturaA, ManufacturaB, Observaciones, Restos, Recogido) VALUES
(1, 1, 'Rotura total', 'Aluminio', 'Corredera', 'Doble hoja', 'Salón', 'Marco rayado', 2, '4+4', '12', 'Sin palillería', '6',
  1200, 800, 1190, 790, 0, 0, 0, 0, 0, 0, 'Silicona', 'Canto pulido', '', 'Acceso por escalera interior', 1, 0),
(2, 1, 'Fisura', 'PVC', 'Abatible', 'Una hoja', 'Cocina', 'Ninguno', 1, '3+3', '16', 'Palillería blanca', '4',
  950, 600, 0, 0, 940, 590, 0, 0, 0, 0, 'Junquillo', 'Canto arenado', '', '', 0, 1),
(3, 2, 'Rotura parcial', 'Acero', 'Fijo', 'Escaparate', 'Portal', 'Golpe en esquina', 1, '5+5', '', '', '',
  2100, 1500, 0, 0, 0, 0, 0, 0, 0, 0, 'Silicona', 'Canto pulido', '', 'Cristal de seguridad', 0, 0),
(4, 0, 'Rotura total', 'Madera', 'Abatible', 'Una hoja', 'Dormitorio', 'Marco viejo', 1, '4', '', '', '',
  700, 500, 0, 0, 0, 0, 0, 0, 0, 0, 'Masilla', 'Canto pulido', '', 'Medido sin parte', 1, 1),
(5, 0, 'Fisura', 'Aluminio', 'Fijo', 'Mampara', 'Baño', 'Ninguno', 1, '6', '', '', '',
  1900, 800, 0, 0, 0, 0, 0, 0, 0, 0, 'Silicona', 'Canto pulido', '', '', 0, 0);

INSERT INTO Imagenes (IdCristal, Ruta, Categoria) VALUES
(1, 'horizontal.jpg', 'Luz'), (1, 'vertical.jpg', 'Detalle'), (2, 'vertical.jpg', 'Luz'),
(3, 'no-existe.jpg', 'Luz'), (4, 'horizontal.jpg', 'Luz');

INSERT INTO PendientesPartes (IdPendiente, IdParte, IdCristal, Motivo, Comentario) VALUES
(1, 3, 4, 'Cristal de dormitorio', 'Medido en la visita'),
(2, 1, 5, 'Mampara de baño', 'Pendiente de confirmar con la compañía');
